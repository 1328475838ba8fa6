/*
 * Screen for resetting a forgotten password by phone number: the user enters an 11-digit number,
 * requests an SMS code, then submits that code with a new password. Clicks on the visibility
 * toggle, the send-code button and the reset button all go through one onClick switch. Sending a
 * code starts a one-minute SendCodeTimer, which disables the send button, shows the remaining
 * seconds and re-enables the button at the end. Both requests go through ApiClient.postForm, each
 * with a callback object that receives this activity.
 */
package edu;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.beikaobaodian.cehui_53.R;

import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.PasswordEncoder;
import unnamed.InputTextUtil;
import unnamed.ResetPasswordCallback;
import unnamed.SmsCodeCallback;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener{
	public EditText phoneInput,codeInput,passwordInput;
	/**
	 * Null until the first valid send-code click creates it; after that the same timer is reused.
	 */
	public FindPwdActivity.SendCodeTimer countDownTimer;
	public Button sendCodeButton;
	public ImageButton passwordToggleButton;
	/**
	 * Set to 0 in onCreate and sent unchanged under key "u" with every reset request.
	 */
	public int userType ;  //用户类型
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g);
		userType=0;
		showTitle("找回密码");
		phoneInput= this.findViewById(R.id.S);
		codeInput= this.findViewById(R.id.O);
		passwordInput= this.findViewById(R.id.R);
		passwordToggleButton = this.findViewById(R.id.e);
		Button reset = this.findViewById(R.id.h);
		sendCodeButton= this.findViewById(R.id.d);
		passwordToggleButton.setOnClickListener(this);
		reset.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int input_type;
		switch (v.getId()) {
		case R.id.e:
			//密码的切换
			input_type = passwordInput.getInputType();
			// Only the exact text-plus-password combination counts as hidden; any other input type
			// falls to the else branch and becomes hidden.
			if (input_type == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)) {
				passwordToggleButton.setImageDrawable(getResources().getDrawable(R.drawable.y));
				input_type = EditorInfo.TYPE_CLASS_TEXT;
			} else {
				passwordToggleButton.setImageDrawable(getResources().getDrawable(R.drawable.x));
				input_type = EditorInfo.TYPE_CLASS_TEXT| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
			}
			passwordInput.setInputType(input_type);
			// Puts the cursor after the existing text, so typing continues at the end after the
			// type change.
			passwordInput.setSelection(passwordInput.getText().toString().length());
			break;
		case R.id.h:
			String phoneNumber = InputTextUtil.getText(phoneInput);
			String code = InputTextUtil.getText(codeInput);
			String password = InputTextUtil.getText(passwordInput);
			// Checks run in order and only the first failure is shown; the phone is checked only
			// for emptiness and a length of exactly 11.
			if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
				AppUtils.showToast(this, "请输入合法的11位手机号");
			} else if (TextUtils.isEmpty(code)) {
				AppUtils.showToast(this, "请输入短信发送的验证码");
				codeInput.setText("");
			} else if (TextUtils.isEmpty(password) || password.length() < 6 || password.length()>16) {
				AppUtils.showToast(this, "请输入6-16位新密码");
				passwordInput.setText("");
			} else {
				// Only the encoded form goes into the request map; the phone number and plain
				// password go to the callback instead.
				String key = PasswordEncoder.encodePassword(password);
				HashMap<String , Object> param = new HashMap<String, Object>();
				param.put("u",userType);
				param.put("y",code);
				param.put("w",key);
				String apiAction = "0b1e9ae4a335a418";
				ApiClient.getDefaultInstance().postForm(apiAction, param, new ResetPasswordCallback(this, phoneNumber, password));
			}
			break;
		case R.id.d:
			String phone = InputTextUtil.getText(phoneInput);
			if (TextUtils.isEmpty(phone) || phone.length() != 11) {
				AppUtils.showToast(this, "请输入合法的11位手机号");
			} else {
				// The button is disabled while the timer runs, so reuse only happens after
				// onFinish has re-enabled it.
				if (countDownTimer == null) {
					// 60,000 ms in total, ticking every 1000 ms.
					countDownTimer = new FindPwdActivity.SendCodeTimer(60 * 1000, 1000);
				}
				countDownTimer.start();
				sendCodeButton.setEnabled(false);
				HashMap<String , Object> param = new HashMap<String, Object>();
				String apiAction = "13c0781dba49919e";
				param.put("n",phone);
				param.put("t","2");
				ApiClient.getDefaultInstance().postForm(apiAction, param, new SmsCodeCallback(this));
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Inner, non-static class, so its callbacks can reach the activity's sendCodeButton.
	 */
	public class SendCodeTimer extends CountDownTimer {
		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Runs once the full minute has elapsed, making another send possible.
			sendCodeButton.setEnabled(true);
			sendCodeButton.setText("重新获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 59,400 ms left shows 59.
			long duration = millisUntilFinished / 1000;
			if (duration < 10) {
				sendCodeButton.setText("请等待(" + duration + ")");
			} else {
				sendCodeButton.setText("请等待(" + duration + ")");
			}
		}
	}
}
