/*
 * Handles the reply to the smart-paper request and builds the paper locally from the question
 * database. Result 0 parses a template from message m. Each section adds a header item followed by
 * random question ids from table t, filtered by subject and type and counted per rule or by the
 * section's count; types 7 and 8 take all questions of randomly chosen materials from table m.
 * Result 1 offers to unlock through PayActivity. Result 2 falls back to 20 random questions worth
 * 5 each. When a paper is built, its comma-joined ids are posted with the account fields, and a
 * PaperResultCallback receives the paper and the map from question id to position; other results
 * do nothing.
 */
package edu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.BindResponse;
import unnamed.Call;
import unnamed.JsonCallback;
import unnamed.JsonUtils;
import unnamed.PaperTemplate;
import unnamed.Prefs;
import unnamed.SectionRule;
import unnamed.SmartPaper;
import unnamed.SmartPaperItem;
import unnamed.PaperResultCallback;
import unnamed.TemplateSection;

public class SmartPaperCallback extends JsonCallback {

    public final PaperGActivity activity;
    public final Context context;

    public SmartPaperCallback(PaperGActivity paperGActivity, Context context) {
        super(1);
        this.activity = paperGActivity;
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.showNetworkError(this.context);
    }

    @Override
    public void onResponse(String body) {
        BindResponse bindResponse = JsonUtils.fromJson(body, BindResponse.class);
        // An unparsable body shows an error and stops.
        if (bindResponse == null) {
            AppUtils.showError(this.context, bindResponse);
            return;
        }
        
        int result = bindResponse.r;
        if (result == 0) {
            String paperJson = bindResponse.m;
            PaperTemplate template;
            List<TemplateSection> sections;
            boolean started;
            // Needs a non-empty message that parses to a template with a non-empty section list;
            // otherwise started stays false and a toast is shown.
            if (!TextUtils.isEmpty(paperJson) && (template = JsonUtils.fromJson(paperJson, PaperTemplate.class)) != null
                    && (sections = template.l) != null && sections.size() != 0) {
                int subjectId = Prefs.getSid();
                StringBuilder ids = new StringBuilder();
                SQLiteDatabase database = AppDatabase.getInstance().getWritableDatabase();
                SmartPaper paper = new SmartPaper();
                paper.z = template.s;
                paper.t = 2;
                ArrayList<SmartPaperItem> list = (ArrayList<SmartPaperItem>) paper.l;
                // Reserves room for one header per section plus template.c questions.
                list.ensureCapacity(template.l.size() + template.c);
                // question id -> position in the paper
                SparseIntArray indexMap = new SparseIntArray();
                for (TemplateSection section : template.l) {
                    int type = section.t;
                    // Each section's header takes a list position, so item positions include
                    // headers. Example: header at 0, three questions at 1 to 3, next header at 4.
                    list.add(new SmartPaperItem(section.n, section.d));
                    List<SectionRule> rules = section.l;
                    if (rules != null && rules.size() != 0) {
                        for (SectionRule rule : section.l) {
                            int count = rule.c;
                            // Types 1 to 6 take one random query per rule, limited to rule.c rows;
                            // fewer rows come back when not enough questions match.
                            if (type > 0 && type < 7) {
                                String where = "s=" + subjectId + " and t=" + type;
                                Cursor cursor = database.rawQuery("select i from t where " + where
                                        + " order by random() limit " + count, null);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        int questionId = cursor.getInt(0);
                                        if (ids.length() != 0) {
                                            ids.append(',');
                                        }
                                        ids.append(questionId);
                                        // The position is read before add, so it is this item's
                                        // index. A question id chosen twice keeps only its last
                                        // position in the map.
                                        indexMap.put(questionId, list.size());
                                        list.add(new SmartPaperItem(questionId, rule.s));
                                    }
                                    cursor.close();
                                }
                            } else {
                                // Any type outside 1 to 8 leaves the rule loop at its first rule,
                                // so the section keeps its header but gets no questions.
                                if (type != 7 && type != 8) {
                                    break;
                                }
                                String where = "s=" + subjectId + " and t=" + type;
                                // The y and n filters are added only when the rule sets them to
                                // non-zero values.
                                if (rule.y != 0) {
                                    where = where + " and y=" + rule.y;
                                }
                                if (rule.n != 0) {
                                    where = where + " and n=" + rule.n;
                                }
                                // questions of one randomly chosen material per query
                                String query = "select i from t where m in (select i from m where " + where
                                        + " order by random() limit 1)";
                                // Each query picks one random material and takes its questions
                                // until `count` is used up. A query that gives no question (no
                                // material matches, or it has no questions) ends the rule.
                                while (count > 0) {
                                    Cursor cursor = database.rawQuery(query, null);
                                    if (cursor != null) {
                                        int left = count;
                                        // count drops once per question taken. Example: with count
                                        // 5, a material with 3 questions leaves 2 for the next
                                        // query; a material with 8 questions gives only 5. The
                                        // query does not exclude materials already used.
                                        for (; count > 0 && cursor.moveToNext(); count--) {
                                            int questionId = cursor.getInt(0);
                                            if (ids.length() != 0) {
                                                ids.append(',');
                                            }
                                            ids.append(questionId);
                                            indexMap.put(questionId, list.size());
                                            list.add(new SmartPaperItem(questionId, rule.s));
                                        }
                                        cursor.close();
                                        // Stops when a query took no question; without this check
                                        // a material set with no matches would be queried forever.
                                        if (count == left) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Without rules, section.c sets the count and only the subject and type
                        // filters apply.
                        String where = "s=" + subjectId + " and t=" + type;
                        if (type > 0 && type < 7) {
                            Cursor cursor = database.rawQuery("select i from t where " + where
                                    + " order by random() limit " + section.c, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    int questionId = cursor.getInt(0);
                                    if (ids.length() != 0) {
                                        ids.append(',');
                                    }
                                    ids.append(questionId);
                                    indexMap.put(questionId, list.size());
                                    list.add(new SmartPaperItem(questionId, section.s));
                                }
                                cursor.close();
                            }
                        } else {
                            // Here break leaves the loop over sections, so this section and all
                            // later sections add nothing more, unlike the rule branch.
                            if (type != 7 && type != 8) {
                                break;
                            }
                            String query = "select i from t where m in (select i from m where " + where
                                    + " order by random() limit 1)";
                            int count = section.c;
                            // As with rules, a query that gives no question ends the section.
                            while (count > 0) {
                                Cursor cursor = database.rawQuery(query, null);
                                if (cursor != null) {
                                    int left = count;
                                    for (; count > 0 && cursor.moveToNext(); count--) {
                                        int questionId = cursor.getInt(0);
                                        if (ids.length() != 0) {
                                            ids.append(',');
                                        }
                                        ids.append(questionId);
                                        indexMap.put(questionId, list.size());
                                        list.add(new SmartPaperItem(questionId, section.s));
                                    }
                                    cursor.close();
                                    if (count == left) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Example: "12,45,78"; the string is empty when no question was found.
                String idStr = ids.toString();
                HashMap<String, Object> params = new HashMap<>();
                params.put("at", Prefs.getAccessToken());
                params.put("u", Prefs.getUserId());
                params.put("c", Prefs.getCid());
                params.put("p", Prefs.getCompositeId());
                params.put("q", idStr);
                
                // Posted with the paper and index map handed to PaperResultCallback; started
                // becomes true even if no ids were collected.
                ApiClient.getDefaultInstance().postForm("0a5e51dff933c243", params, new PaperResultCallback(this.activity, paper, indexMap));
                started = true;
            } else {
                started = false;
            }
            if (!started) {
                AppUtils.showToast(this.activity, "\u672a\u77e5\u9519\u8bef\uff0c\u667a\u80fd\u7ec4\u4e0d\u4e86\u5377");
            }
        } else if (result == 1) {
            // Confirming opens PayActivity for the composite id so the user can unlock the
            // feature.
            ConfirmDialog.createDialog(this.context, "\u667a\u80fd\u7ec4\u5377\u5c1a\u672a\u89e3\u9501\uff0c\u73b0\u5728\u89e3\u9501\u5417?", null, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {}

                @Override
                public void onConfirm() {
                    int productId = Prefs.getCompositeId();
                    PayActivity.start2(SmartPaperCallback.this.context, productId);
                }
            }).show();
        } else if (result == 2) {
            AppUtils.showToast(this.activity, "\u672c\u79d1\u76ee\u6682\u4e0d\u652f\u6301\u667a\u80fd\u7ec4\u5377\uff0c\u968f\u673a\u62bd\u9898\u7ec4\u5377");
            int subjectId = Prefs.getSid();
            StringBuilder ids = new StringBuilder();
            SQLiteDatabase database = AppDatabase.getInstance().getWritableDatabase();
            SparseIntArray indexMap = new SparseIntArray();
            
            SmartPaper paper = new SmartPaper();
            // The fallback paper has no section headers, so positions in indexMap start at 0.
            paper.z = 100;
            paper.t = 2;
            ArrayList<SmartPaperItem> list = (ArrayList<SmartPaperItem>) paper.l;
            
            // Only questions with p=0 for the current subject are picked, at most 20, in random
            // order.
            Cursor cursor = database.rawQuery("select i from t where s=" + subjectId + " and p=0 order by random() limit 20", null);
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int questionId = cursor.getInt(0);
                    if (ids.length() != 0) {
                        ids.append(',');
                    }
                    ids.append(questionId);
                    indexMap.put(questionId, list.size());
                    list.add(new SmartPaperItem(questionId, 5.0f));
                }
                cursor.close();
            }
            
            String idStr = ids.toString();
            HashMap<String, Object> params = new HashMap<>();
            params.put("at", Prefs.getAccessToken());
            params.put("u", Prefs.getUserId());
            params.put("c", Prefs.getCid());
            params.put("p", Prefs.getCompositeId());
            params.put("q", idStr);
            
            // Sent to the same endpoint with the same parameters as the template path.
            ApiClient.getDefaultInstance().postForm("0a5e51dff933c243", params, new PaperResultCallback(this.activity, paper, indexMap));
        }
    }
}
