/*
 * Builds the other-menu screen. On creation it lays out the view, sets the header title from the
 * shared title table and gives every button an intent. Four buttons open CommonActivity with a
 * select extra naming their section, one opens AuthActivity, the top button returns to
 * TopMenuActivity and the back button closes this screen.
 */
package jp.co.selvoro.tlofficialapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.selvoro.tlofficialapp.R;
import jp.co.selvoro.tlofficialapp.com.Const;

/**
 * その他メニューのActivity
 */
public class OtherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other);

		ImageView topBtn = (ImageView)findViewById(R.id.top_btn);
		ImageView backBtn = (ImageView)findViewById(R.id.back_btn);

		//タイトル
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(Const.TITLE[6]);

		// 利用規約、プライバシーポリシー、動作環境、特定商取引はCommonActivityで表示
		setSelectButton(R.id.terms_btn, "terms");
		setSelectButton(R.id.privacy_btn, "privacy");
		setSelectButton(R.id.system_btn, "system");
		setSelectButton(R.id.tokutei_btn, "tokutei");

		// 課金状態の復元
		findViewById(R.id.auth_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherActivity.this, AuthActivity.class);
				startActivity(intent);
			}
		});

		topBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherActivity.this, TopMenuActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings a running TopMenuActivity forward and closes the
				// screens stacked above it, rather than adding a second menu on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setSelectButton(int id, final String select) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherActivity.this, CommonActivity.class);
				// The final parameter is captured per call, so each listener carries its own
				// section key.
				intent.putExtra("select", select);
				startActivity(intent);
			}
		});
	}
}
