package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;

import unnamed.AppDatabase;
import unnamed.Prefs;

public class StartTest extends Harness {

    @Test
    public void silentLoginSyncsTheBankAndOpensHome() {
        MainActivity main = signIn(account());
        assertEquals(3, AppDatabase.getTvValue());
        assertTrue(Prefs.getAccessToken().length() > 0);
        ListView chapters = main.findViewById(R.id.aQ);
        waitFor(() -> chapters.getCount() > 1);
    }
}
