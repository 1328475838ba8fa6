/*
 * Base reply plus l, a list of questions.
 */
package unnamed;

import java.util.List;

public class QuestionListResponse extends BaseResponse {
    public List<Question> l;
}
