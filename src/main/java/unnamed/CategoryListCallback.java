/*
 * Turns a category response into a two-level list for CategoryActivity: a level-1 header for each
 * run of items sharing a groupId, followed by a level-2 row for each category. It then installs a
 * CategoryAdapter over those rows and the section states. A negative result or an unparsable body
 * shows an error instead.
 */
package unnamed;

import edu.CategoryActivity;

import java.io.IOException;
import java.util.List;

public class CategoryListCallback extends JsonCallback {
	public final CategoryActivity activity;

	public CategoryListCallback(CategoryActivity activity) {
		super(1);
		this.activity = activity;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		AppUtils.showNetworkError(activity);
	}

	@Override
	public void onSuccess(String body) {
		int id = 0;
		CategoryResponse response = JsonUtils.fromJson(body, CategoryResponse.class);
		if (response == null || response.getResult() < 0) {
			AppUtils.showError(activity, response);
			return;
		}
		List<CategoryItem> items = response.items;
		int itemCount = items.size();
		int lastGroupId = -1;
		int groupId = -1;
		int cid = Prefs.getCid();
		// A stored cid of 0 means none is stored, so the server's cid is used.
		if (cid == 0) cid = response.cid;
		// group that holds the selected category
		for (int i=0; i<itemCount; i++) {
			CategoryItem item = items.get(i);
			if (item.id == cid) {
				groupId = item.groupId;
				break;
			}
		}
		for (int i=0; i<itemCount; i++) {
			CategoryItem item = items.get(i);
			// Items must arrive grouped, because a groupId seen again after another group starts a
			// second header. Only the group holding the selected cid starts expanded, and every
			// header gets id 0.
			if (item.groupId != lastGroupId) {
				activity.sections.add(new ExpandState(groupId == item.groupId, activity.items.size()));
				ChapterItem ele = new ChapterItem();
				ele.hasChildren = true;
				ele.title = item.groupName;
				ele.id = id;
				ele.level = 1;
				activity.items.add(ele);
				lastGroupId = item.groupId;
			}
			// Each row of the selected group also records a collapsed state at the index it is
			// about to take.
			if (groupId == item.groupId) {
				activity.sections.add(new ExpandState(false, activity.items.size()));
			}
			ChapterItem ele = new ChapterItem();
			ele.hasChildren = false;
			ele.title = item.name;
			ele.id = item.id;
			ele.level = 2;
			ele.selected = cid == item.id ? 1 : 0;
			ele.course = item.extra;
			activity.items.add(ele);
		}
		CategoryAdapter adapter = new CategoryAdapter(activity.listView,
			activity, activity.items, activity.sections);
		adapter.activity = activity;
		activity.listView.setAdapter(adapter);
	}
}
