/*
 * Receives a response through ShareLauncher.handleIntent, copies its errCode and code into static
 * fields for other code to read, then closes itself.
 */
package edu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.BaseResponse;
import unnamed.Prefs;
import unnamed.ResponseHandler;
import unnamed.ShareLauncher;

public class WXEntryActivity extends Activity implements ResponseHandler
{
	// -9527 stays until a response has been delivered
	public static int errCode = -9527;
	public static String code;

	@Override
	public void onResp(Object resp)
	{
		// Other response types leave both statics unchanged, so errCode keeps its earlier or
		// sentinel value.
		if (resp instanceof BaseResponse) {
			BaseResponse br = (BaseResponse)resp;
			errCode = br.errCode;
			code = br.code;
		}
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
		// setIntent keeps getIntent in step with the newest intent.
		setIntent(intent);
		ShareLauncher.handleIntent(intent, this);
	}
}
