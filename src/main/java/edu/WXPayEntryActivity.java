/*
 * Reports a payment response delivered through ShareLauncher.handleIntent with a toast, flags
 * PayActivity.resultPending on success, then closes itself.
 */
package edu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.AppUtils;
import unnamed.PayResponse;
import unnamed.ResponseHandler;
import unnamed.ShareLauncher;

public class WXPayEntryActivity extends Activity implements ResponseHandler
{
	@Override
	public void onResp(Object resp)
	{
		PayResponse br = (PayResponse)resp;
		// Only errCode 0 sets PayActivity.resultPending; -2 gets the cancellation message and
		// every other code gets the generic failure message.
		switch (br.errCode) {
			case 0:
				AppUtils.showToast(this, "支付成功");
				PayActivity.resultPending = true;
				break;
			case -2:
				AppUtils.showToast(this, "你已取消支付");
				break;
			default:
				AppUtils.showToast(this, "微信支付异常，请稍后再试，或选择其他支付方式");
		}
		
		// Runs for every errCode.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ShareLauncher.handleIntent(getIntent(), this);
  	}

  @Override
  public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		ShareLauncher.handleIntent(intent, this);
	}
}
