package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import edu.SubjectActivity;

public class SubjectItemClickListener implements AdapterView.OnItemClickListener
{
    public final SubjectActivity activity;

    public SubjectItemClickListener(SubjectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Clicks are ignored when there is no subject list or the position is past its end.
        if ((this.activity.subjects == null) || (position >= this.activity.subjects.size()))
        {
            return;
        }
        Section item = this.activity.subjects.get(position);
        // Stores the chosen subject's id and name before returning to the caller.
        Prefs.saveInt("sid", item.id);
        Prefs.saveSubjectName(item.name);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("rs", position);
        // The caller reads the chosen position from the "rs" extra.
        this.activity.setResult(Activity.RESULT_OK, resultIntent);
        this.activity.finish();
    }
}
