/*
 * Drives the profile screens of a signed-in app against the stub server and checks that each
 * change lands both in the server's account record and in local Prefs. The static helpers chain in
 * order: signedIn seeds Prefs and signs in, profile opens ProfileActivity from MainActivity, edit
 * taps a row and fills the ProfileEditActivity it starts, and save taps j and waits for that
 * screen to finish. The validation tests build ProfileEditActivity directly with a "t" extra and
 * compare the request counter before and after, so a rejected form must not reach the server.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beikaobaodian.cehui_53.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;
import unnamed.PasswordEncoder;
import unnamed.Prefs;

public class ProfileTest extends Harness {

    /** Signed in after an earlier login that stored the nickname and phone. */
    static MainActivity signedIn(AppServer.Account acc) {
        // The Prefs write comes before signIn so these values are already stored when the app
        // signs in; commit() writes synchronously, so nothing is pending when signIn runs.
        Prefs.prefs().edit().putString("n", acc.nick).putString("usr", acc.phone).commit();
        return signIn(acc);
    }

    static ProfileActivity profile(MainActivity main) {
        // The taps on cg and then aK must leave ProfileActivity as the next started activity,
        // which open() then takes.
        click(main, R.id.cg);
        click(main, R.id.aK);
        return open(main, ProfileActivity.class);
    }

    /**
     * The row id decides which form opens; inputs are passed to fill in the form's field order,
     * e.g. current, new and repeated password for the password row.
     */
    static ProfileEditActivity edit(ProfileActivity profile, int row, String... inputs) {
        click(profile, row);
        ProfileEditActivity edit = open(profile, ProfileEditActivity.class);
        fill(edit, inputs);
        return edit;
    }

    static void save(ProfileEditActivity edit) {
        click(edit, R.id.j);
        // Waiting for the edit screen to finish lets callers assert on server and Prefs state
        // right after save returns.
        waitFor(edit::isFinishing);
    }

    @Test
    public void profileShowsTheAccountAndChangesGender() {
        AppServer.Account acc = account();
        ProfileActivity profile = profile(signedIn(acc));
        assertEquals(acc.nick, text(profile.getWindow().getDecorView(), R.id.bE));
        assertEquals(acc.phone, text(profile.getWindow().getDecorView(), R.id.bA));
        // Picks position 2 in the popup list; the wait needs both the server account and Prefs at
        // index 2, so the label check runs after the round trip.
        click(profile, R.id.aF);
        ((ListView) profile.popupWindow.getContentView().findViewById(R.id.aP)).performItemClick(null, 2, 0);
        waitFor(() -> acc.gender == 2 && Prefs.getGenderIndex() == 2);
        assertEquals(Prefs.GENDERS[2], profile.genderView.getText().toString());

        // the server no longer knows the account
        server.accounts.remove(acc.id);
        // With the account removed, picking position 1 draws the server's "user does not exist"
        // toast, and index and label must stay at 2, so a failed update changes nothing locally.
        click(profile, R.id.aF);
        ((ListView) profile.popupWindow.getContentView().findViewById(R.id.aP)).performItemClick(null, 1, 0);
        waitFor(() -> "用户不存在".equals(toast()));
        assertEquals(2, Prefs.getGenderIndex());
        assertEquals(Prefs.GENDERS[2], profile.genderView.getText().toString());
    }

    @Test
    public void uploadedAvatarIsStoredAndShown() {
        AppServer.Account acc = account();
        ProfileActivity profile = profile(signedIn(acc));
        // Position 1 in the ak popup must start ACTION_PICK for result; returning a content URI
        // then makes the screen start a crop request, answered with a 100x100 red bitmap under
        // "data".
        click(profile, R.id.ak);
        ((ListView) profile.popupWindow.getContentView().findViewById(R.id.aP)).performItemClick(null, 1, 0);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // Prefs "a" becomes non-empty after the upload; it must equal the account's avatar name,
        // and the server keeps the bytes under "a/<name>.jpg", which decode to width 100.
        waitFor(() -> !Prefs.prefs().getString("a", "").isEmpty());
        String name = Prefs.prefs().getString("a", "");
        assertEquals(acc.avatar, name);
        byte[] stored = server.avatars.get("a/" + name + ".jpg");
        assertNotNull(stored);
        assertEquals(100, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        // The drawable only becomes a BitmapDrawable once the image is set, hence the wait before
        // reading its width.
        waitFor(() -> profile.avatarView.getDrawable() instanceof BitmapDrawable);
        assertEquals(100, ((BitmapDrawable) profile.avatarView.getDrawable()).getBitmap().getWidth());

        // the rounded clip follows the view's size
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // Drawing at 200x200 and then at 100x100 shows whether the clip path was rebuilt for the
        // second size; a path kept from the first draw would still bound 200x200.
        profile.avatarView.layout(0, 0, 200, 200);
        profile.avatarView.draw(canvas);
        profile.avatarView.layout(0, 0, 100, 100);
        profile.avatarView.draw(canvas);
        RectF clip = new RectF();
        profile.avatarView.clipPath.computeBounds(clip, true);
        assertEquals(new RectF(0, 0, 100, 100), clip);

        // a picked image on a device with no crop app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals("裁剪图片失败了", toast());
    }

    @Test
    public void nicknameIsSaved() {
        AppServer.Account acc = account();
        // After saving through row ax, both the server account and Prefs key "n" must hold the new
        // text.
        save(edit(profile(signedIn(acc)), R.id.ax, "测绘新人"));
        assertEquals("测绘新人", acc.nick);
        assertEquals("测绘新人", Prefs.prefs().getString("n", ""));
    }

    @Test
    public void changedPasswordStillSignsInSilently() throws Exception {
        AppServer.Account acc = account();
        ProfileActivity profile = profile(signedIn(acc));
        // aB is visible because this account has a phone; the binding test shows it GONE while the
        // phone is null.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.aB).getVisibility());
        // The server then stores PasswordEncoder.encodePassword of the new password, and Prefs
        // "pwd" must hold that same encoded string.
        save(edit(profile, R.id.aB, PASSWORD, "newpass88", "newpass88"));
        assertEquals(PasswordEncoder.encodePassword("newpass88"), acc.pwd);
        assertEquals(acc.pwd, Prefs.prefs().getString("pwd", null));
        // After freshApp(), a new SplashActivity must reach MainActivity without any form, using
        // the encoded password the save left in Prefs.
        freshApp();
        open(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void phoneIsBoundThenChanged() {
        AppServer.Account acc = account();
        // A null phone makes row av open mode 3, which takes the phone and a password; aB stays
        // GONE until a phone is bound.
        acc.phone = null;
        MainActivity main = signedIn(acc);
        ProfileActivity profile = profile(main);
        assertEquals(View.GONE, profile.findViewById(R.id.aB).getVisibility());
        String bound = newPhone();
        ProfileEditActivity bind = edit(profile, R.id.av, bound, PASSWORD);
        assertEquals(3, bind.mode);
        save(bind);
        // A new ProfileActivity from the same main screen reads the bound phone afresh instead of
        // the old screen's text.
        ProfileActivity again = profile(main);
        assertEquals(bound, again.phoneView.getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.aB).getVisibility());
        assertEquals(bound, acc.phone);
        assertEquals(bound, Prefs.getUsername());

        // With a phone bound, row av opens mode 2, which needs an SMS code: tapping u asks for
        // one, and the code the stub server recorded for that number goes into secondInput before
        // saving.
        String changed = newPhone();
        ProfileEditActivity change = edit(again, R.id.av, changed);
        assertEquals(2, change.mode);
        click(change, R.id.u);
        waitFor(() -> server.smsCode(changed) != null);
        change.secondInput.setText(server.smsCode(changed));
        save(change);
        assertEquals(changed, acc.phone);
        assertEquals(changed, Prefs.getUsername());
    }

    @Test
    public void passwordChecksStopBeforeTheServer() {
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent().putExtra("t", 1)).setup().get();
        int before = requests.get();
        // Each row is current password, new password, repeat and expected toast: an empty current
        // one, an empty new one, 5 and 17 characters against the 6-16 rule, and a repeat that
        // differs.
        String[][] cases = {
                {"", PASSWORD, PASSWORD, "请填写当前密码"},
                {"12", "", PASSWORD, "请填写新的密码"},
                {"12", "12345", "12345", "密码应为6-16位字符"},
                {PASSWORD, "12345678901234567", "12345678901234567", "密码应为6-16位字符"},
                {PASSWORD, "1234567", "1234568", "两次密码不相同"}};
        for (String[] c : cases) {
            fill(edit, c[0], c[1], c[2]);
            click(edit, R.id.j);
            assertEquals(c[3], toast());
        }
        // settle() lets any request a check might have queued go out before the counter is
        // compared, so an equal count shows none was sent.
        settle();
        assertEquals(before, requests.get());
    }

    @Test
    public void phoneChecksStopBeforeTheServer() {
        ProfileEditActivity change = Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent().putExtra("t", 2)).setup().get();
        int before = requests.get();
        // "1390000000" has 10 digits and fails the length check on u; "12900000001" has 11 digits
        // but fails the format check; a valid number with an empty code fails the code check.
        fill(change, "1390000000");
        click(change, R.id.u);
        assertEquals("你输入的手机号长度不对，请输入正确的11位手机号码!", toast());
        fill(change, "12900000001", "1234");
        click(change, R.id.j);
        assertEquals("你输入的手机号码格式不正确，请重新检查输入!", toast());
        fill(change, "13900000001", "");
        click(change, R.id.j);
        assertEquals("请填写正确的验证码", toast());
        ProfileEditActivity bind = Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent().putExtra("t", 3)).setup().get();
        // In mode 3 a 5-character password is refused, and field L, which held it, must be
        // emptied.
        fill(bind, "13900000001", "12345");
        click(bind, R.id.j);
        assertEquals("请输入6-16位新密码", toast());
        assertEquals("", text(bind.getWindow().getDecorView(), R.id.L));
        settle();
        assertEquals(before, requests.get());
    }

    /**
     * Inputs go to K, L and M in order; fewer inputs leave later fields untouched, and more than
     * three would run past ids.
     */
    static void fill(ProfileEditActivity edit, String... inputs) {
        int[] ids = {R.id.K, R.id.L, R.id.M};
        for (int i = 0; i < inputs.length; i++) ((EditText) edit.findViewById(ids[i])).setText(inputs[i]);
    }
}
