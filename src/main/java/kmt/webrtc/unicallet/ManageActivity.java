/*
 * Lists the user's items and lets them delete or replay one. Each onStart asks the server for the
 * list with "replay-item" through LoginActivity's connection; LoginActivity.onReplay fills the
 * static mMessageList and notifies the static mAdapter that onCreate installs. Tapping a row
 * offers delete, which sends "item-delete" and closes the screen, or replay, which stores the
 * row's video URL in videoPath and opens ReplayActivity.
 */
package kmt.webrtc.unicallet;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ManageActivity extends Activity {

	private static final String TAG = "ManageActivity";
	Button ButtonStore, ButtonEntry;
	public static Context cContext;
	/**
	 * Static so the row chosen here stays readable after this screen opens the next one.
	 */
	public static String roomId, Name, Title, videoPath;
	////////////////////////////////////////////////////////////////////////////////////////////////
	private ListView mListView;
	/**
	 * Static so LoginActivity's callbacks can fill them; onCreate recreates both, so replies go to
	 * the newest instance.
	 */
	static ArrayList<ReceiveItem> mMessageList;
	static ReceiveAdapter mAdapter;
	////////////////////////////////////////////////////////////////////////////////////////////////
	private static final int CONNECTION_REQUEST = 1;
	private static boolean commandLineRun;
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage);
		////////////////////////////////////////////////////////////////////////////////////////////
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		////////////////////////////////////////////////////////////////////////////////////////////
		ButtonStore = findViewById(R.id.ButtonStore);
		ButtonEntry = findViewById(R.id.ButtonEntry);

		ButtonStore.setOnClickListener(v -> {
            startActivity(new Intent(this, StoreEntryActivity.class));
        });
		ButtonEntry.setOnClickListener(v -> {
            startActivity(new Intent(this, EntryActivity.class));
        });
		// list of the user's items
		mListView = findViewById(R.id.lv_message);
		mMessageList = new ArrayList<>();
		mAdapter = new ReceiveAdapter(this, mMessageList);
		mListView.setAdapter(mAdapter);
		//
		AlertDialog.Builder builder = new AlertDialog.Builder(ManageActivity.this);
		AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
			Name = mMessageList.get(position).name;
			Title = mMessageList.get(position).title;

			builder.setPositiveButton(R.string.text_delete, (dialog, which) -> {
					// Payload is "name|phone|title|"; the screen closes right after sending,
					// without waiting for a reply.
					String params = Name +"|"+ LoginActivity.phoneNo +"|"+ Title +"|";
					((LoginActivity)LoginActivity.cContext).sendMessageToServer("item-delete", params);
					Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_LONG).show();
					finish();
			});
			builder.setNegativeButton(R.string.text_replay, (dialog, which) -> {
					videoPath = mMessageList.get(position).lvideourl;
					startActivity(new Intent(this, ReplayActivity.class));
			});
			builder.show();
			};
		mListView.setOnItemClickListener(itemClickListener);

		setTitle(R.string.title_manage);

		ActionBar ab = getActionBar();
		ab.setIcon(R.drawable.icon);
	}
	//
	public void onStart() {
		// Sent before super.onStart on every start, so returning from the store or entry screens
		// refreshes the list.
		String params = LoginActivity.phoneNo +"|";
		((LoginActivity)LoginActivity.cContext).sendMessageToServer("replay-item", params);
		//
		super.onStart();
	}

	public void onDestroy() {
		super.onDestroy();	
	}
	// implement the backkey
	public void onBackPressed() {
        finish();
	}
	//
	public void onPause() {
		super.onPause();
	}
	//
	public void onResume() {
	    super.onResume();
	}
	//
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == CONNECTION_REQUEST && commandLineRun) {
      		Log.d(TAG, "Return: " + resultCode);
      		setResult(resultCode);
      		commandLineRun = false;
      		finish();
    	}
  	}
	//
	public static class ReceiveItem {
		public String title, price, name, date, lvideourl;
		public ReceiveItem(String title, String price, String name, String date, String lvideourl) {
			this.title = title;
			this.price = price;
			this.name = name;
			this.date = date;
			this.lvideourl = lvideourl;
		}
	}
	//
	public static class ReceiveAdapter extends ArrayAdapter<ReceiveItem> {
		/**
		 * Row layout shared by inflation and the ArrayAdapter constructor.
		 */
		static final int Layout = R.layout.receive_item;
		Context context;
		List<ReceiveItem> list;

		public ReceiveAdapter(Context context, List<ReceiveItem> list) {
			super(context, Layout, list);
			this.context = context;
			this.list = list;
		}

		@NonNull
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemBox itemBox;
			// Inflates a row only when there is no recycled view, and caches its child views in
			// the tag so reuse skips findViewById.
			if (convertView == null) {
				LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
				convertView = layoutInflater.inflate(Layout, null);
				itemBox = new ItemBox(convertView);
				convertView.setTag(itemBox);
			} else {
				itemBox = (ItemBox) convertView.getTag();
			}
			// lvideourl is not displayed; it is read only when replay is chosen.
			itemBox.name.setText(list.get(position).name);
			itemBox.title.setText(list.get(position).title);
			itemBox.price.setText(list.get(position).price);
			itemBox.date.setText(list.get(position).date);
			return convertView;
		}

		class ItemBox {
			LinearLayout background, backfilm;
			TextView name, title, price, date;

			public ItemBox(View view) {
				background = view.findViewById(R.id.item_background);
				backfilm = view.findViewById(R.id.backfilm);
				name = view.findViewById(R.id.name);
				title = view.findViewById(R.id.title);
				price = view.findViewById(R.id.price);
				date = view.findViewById(R.id.date);
			}
		}
	}
}
