package unnamed;

import android.util.SparseIntArray;

import edu.ExamActivity;
import edu.PaperActivity;
import edu.PaperGActivity;

import java.io.IOException;

public class PaperResultCallback extends JsonCallback {
	public final PaperGActivity activity;
	public final Stats answerList;
	public final SparseIntArray indexMap;

	public PaperResultCallback(
		PaperGActivity activity,
		Stats answerList, SparseIntArray indexMap) {
		super(1);
		this.activity = activity;
		this.answerList = answerList;
		this.indexMap = indexMap;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		// ignore
	}

	@Override
	public void onSuccess(String body) {
		final PaperResponse response = JsonUtils.fromJson(body, PaperResponse.class);
		// Null, missing or empty items stop here; a negative code also shows the pay dialog.
		if (response == null || response.items == null || response.items.size() == 0) {
			if (response != null && response.code < 0) {
				ExamActivity.showPayDialog(response.code, response.message, activity);
			}
			return;
		}
		for (Item item : response.items) {
			// Maps the server's index to a position in answerList.items; SparseIntArray.get gives
			// 0 for an unmapped key.
			int index = indexMap.get(item.index);
			Item target = answerList.items.get(index);
			target.updateField(item);
		}
		// Counts the items returned, not how many matched.
		answerList.completed = response.items.size();
		body = JsonUtils.toJson(JsonUtils.toJsonTree(answerList));
		PaperActivity.start(activity, body, 0);
	}
}
