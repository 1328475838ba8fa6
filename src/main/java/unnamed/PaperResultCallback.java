/*
 * Merges a fetched question list into an already built SmartPaper and opens PaperActivity with the
 * paper serialised to JSON. Network failures are ignored. If the list is empty and the result code
 * is negative, the pay dialog opens with the server's code and message.
 */
package unnamed;

import android.util.SparseIntArray;

import edu.ExamActivity;
import edu.PaperActivity;
import edu.PaperGActivity;

import java.io.IOException;

public class PaperResultCallback extends JsonCallback {
	public final PaperGActivity activity;
	public final SmartPaper paper;
	public final SparseIntArray indexMap;

	public PaperResultCallback(
		PaperGActivity activity,
		SmartPaper paper, SparseIntArray indexMap) {
		super(1);
		this.activity = activity;
		this.paper = paper;
		this.indexMap = indexMap;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		// ignore
	}

	@Override
	public void onSuccess(String body) {
		final QuestionListResponse response = JsonUtils.fromJson(body, QuestionListResponse.class);
		if (response == null || response.l == null || response.l.size() == 0) {
			if (response != null && response.r < 0) {
				ExamActivity.showPayDialog(response.r, response.m, activity);
			}
			return;
		}
		for (Question item : response.l) {
			// Maps the server's question id to a position in paper.l; SparseIntArray.get gives
			// 0 for an unmapped key.
			int index = indexMap.get(item.i);
			SmartPaperItem target = paper.l.get(index);
			target.updateField(item);
		}
		// c is set to the number of questions the server returned, not to the size of paper.l.
		paper.c = response.l.size();
		// body is reused to hold the outgoing paper JSON.
		body = JsonUtils.toJson(JsonUtils.toJsonTree(paper));
		PaperActivity.start(activity, body, 0);
	}
}
