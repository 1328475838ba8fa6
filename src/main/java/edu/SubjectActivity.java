/*
 * Lists the selectable subjects read from table n, where rows have l=0, and hands
 * SectionPickerAdapter the current subject id from Prefs, while SubjectItemClickListener handles
 * picks.
 */
package edu;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import com.beikaobaodian.cehui_53.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDatabase;
import unnamed.Prefs;
import unnamed.Section;
import unnamed.SectionPickerAdapter;
import unnamed.SubjectItemClickListener;

public class SubjectActivity extends BaseActivity {
    public List<Section> subjects = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v);
        showTitle("切换科目");

        int subjectId = Prefs.getSid();
        SQLiteDatabase database = AppDatabase.getInstance().getWritableDatabase();
        // Each row becomes a Section of id, name and type in query order, so the list shows
        // subjects by ascending o.
        Cursor cursor = database.rawQuery("select s,n,t from n where l=0 order by o asc", null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            int type = cursor.getInt(2);
            subjects.add(new Section(id, name, type));
        }
        cursor.close();

        SectionPickerAdapter adapter = new SectionPickerAdapter(this, subjects, subjectId);
        ListView listView = findViewById(R.id.aP);
        listView.setOnItemClickListener(new SubjectItemClickListener(this));
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancelled result with rs set to 0 and finishes directly instead of
        // running the default back handling.
        Intent data = new Intent();
        data.putExtra("rs", 0);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
