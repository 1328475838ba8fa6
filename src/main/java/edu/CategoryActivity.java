/*
 * Lists question banks and acts on the chosen chapter according to a mode passed in the intent.
 * onCreate posts the user id, and the reply goes to a CategoryListCallback holding this activity;
 * onCreate itself sets no adapter. A click on a chapter with level above 0 does one of two things.
 * In modes 0 and 1 it stores the chapter id and reports it to the server. In mode 2 it opens the
 * chapter's share page in a viewer app.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.beikaobaodian.cehui_53.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiClient;
import unnamed.Call;
import unnamed.CategoryListCallback;
import unnamed.ChapterItem;
import unnamed.ExpandState;
import unnamed.ExpandStateList;
import unnamed.JsonCallback;
import unnamed.LoginSuccessHandler;
import unnamed.OnCategoryClickListener;
import unnamed.Prefs;

public class CategoryActivity extends BaseActivity implements OnCategoryClickListener {
    public static final int DEFAULT_MODE = 0;

    public int mode = DEFAULT_MODE;
    public ListView listView;

    public List<ChapterItem> items = new ArrayList<>();
    public ExpandStateList<ExpandState> sections = new ExpandStateList<>();

    //点下去了
    @Override
    public void onCategoryClick(ChapterItem chapterItem, int position) {
        final int cid = chapterItem.id;
        final int course = chapterItem.course;

        // Chapters at level 0 or below do nothing when clicked.
        if (chapterItem.level <= 0) return;
        // Modes 0 and 1 do the same work; only the order of the login handler and the report call
        // differs.
        if (mode == 0) {
            Prefs.saveInt("cid", cid);
            LoginSuccessHandler.handle(this, course);
            reportCategory(cid);
        } else if (mode == 1) {
            Prefs.saveInt("cid", cid);
            reportCategory(cid);
            LoginSuccessHandler.handle(this, course);
        } else if (mode == 2) {
            shareCategory(this, chapterItem);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.b);
        // Mode comes from the "t" extra: 0 selects a bank, 1 switches banks, 2 lists other apps;
        // the title follows the mode.
        mode = getIntent().getIntExtra("t", DEFAULT_MODE);
        showTitle(mode == 0 ? "选择题库" : mode == 1 ? "切换题库" : "其他App");

        listView = findViewById(R.id.aP);

        //请求题库
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("u", Prefs.getUserId());
        ApiClient.getDefaultInstance().postForm("c4ef352f74e502ef", params, new CategoryListCallback(this));
    }

    public static void shareCategory(Context context, ChapterItem chapterItem) {
        int cid = chapterItem.id;
        // The share page name is built from the chapter id, e.g. id 42 gives ".../share/42.htm".
        String url = "http://app.example/share/" + cid + ".htm";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public final void reportCategory(final int cid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("u", Prefs.getUserId());
        params.put("c", cid);
        // Same endpoint key as the list request, but a GET that also carries the chapter id; both
        // callbacks are empty, so the reply and any failure are ignored.
        ApiClient.getDefaultInstance().get("c4ef352f74e502ef", params, new JsonCallback(1) {
            @Override
            public void onFailure(Call call, IOException e) {}
            @Override
            public void onSuccess(String body)  {}
        });
    }
}
