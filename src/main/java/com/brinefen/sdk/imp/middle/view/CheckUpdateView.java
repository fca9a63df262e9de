/*
 * Shows an update prompt for the URL passed in DOWNLOAD_URL. Both ok and sure open DownloadView
 * with that URL without closing the prompt, while cancel clears the SDK's check-update flag and
 * finishes. For UPDATE_TYPE POSSIBLE, only sure is shown; for any other type, the layout's own
 * button visibility stands.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.DownloadView;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

public class CheckUpdateView implements IContainerView {
	
	@SuppressWarnings("deprecation")
	public CheckUpdateView(final ContainerActivity activity, Bundle bundle) {
		final String downLoadUrl = bundle.getString("DOWNLOAD_URL");
		int updateType = bundle.getInt("UPDATE_TYPE");
		int layout_id = activity.getResources().getIdentifier( "check_update", "layout", activity.getPackageName() );
		activity.setContentView(layout_id);

		int btn_id = activity.getResources().getIdentifier( "btn_ok", "id", activity.getPackageName() );
		Button ok = (Button) activity.findViewById(btn_id);
		WidgetUtil.setButtonStateChangeListener(ok);
		ok.setOnClickListener( new Button.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				Intent intent = new Intent();
				Bundle b = new Bundle();
				intent.setClass(activity, DownloadView.class);
				b.putString("DOWNLOAD_URL", downLoadUrl);
				intent.putExtras(b);
				activity.startActivity(intent);
			}
		} );
		
		btn_id = activity.getResources().getIdentifier( "btn_cancel", "id", activity.getPackageName() );
		Button cancel = (Button) activity.findViewById(btn_id);
		WidgetUtil.setButtonStateChangeListener(cancel);
		cancel.setOnClickListener( new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before finish, so the prompt is not kept marked as pending.
				YoFiSdkImp.instance().setIsCheckUpdate(false);
				activity.finish();
			}
		} );
		
		btn_id = activity.getResources().getIdentifier( "btn_sure", "id", activity.getPackageName() );
		Button sure = (Button) activity.findViewById(btn_id);
		WidgetUtil.setButtonStateChangeListener(sure);
		sure.setOnClickListener( new Button.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				Intent intent = new Intent();
				Bundle b = new Bundle();
				intent.setClass(activity, DownloadView.class);
				b.putString("DOWNLOAD_URL", downLoadUrl);
				intent.putExtras(b);
				activity.startActivity(intent);
			}
		} );
		
		// For example, if UPDATE_TYPE equals POSSIBLE's value, cancel and ok disappear and only
		// sure remains, so the only way forward from this prompt is to download.
		if( updateType == Constants.UPDATE_TYPE.POSSIBLE.getValue() ) {
			cancel.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
			sure.setVisibility(View.VISIBLE);
		} 
	}
	
	@Override
	public void onResume() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDestory() {
		
	}

}
