/*
 * Stands in for the watch and the app's watch side (the Wear module's main screen, which is not in
 * this tree): the screen of the paired watch when the device stand-ins are switched on (Devices).
 * It lists the Remix commands with the app's RemixCommandsAdapter in a WearableListView, under a
 * field for the words said after a command (the watch takes them by voice). Tapping a command
 * sends "REMIX <command> <words>" to the phone, where RemixWearableListenerService gets it, and
 * shows the app's WaitingActivity (request code 1) until the phone's "REMIXACK ..." reply comes
 * back; the reply closes it and the line below the list tells whether the phone took the command.
 */
package devicestandins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.wearable.view.WearableListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.velbelor.musicplayerremix.RemixCommandsAdapter;
import com.velbelor.musicplayerremix.WaitingActivity;

public class WatchStandIn extends Activity implements WearableListView.ClickListener, MessageApi.MessageListener {

	public static final String[] COMMANDS = { "SHUFFLE", "PLAY ARTIST", "QUEUE ARTIST", "PLAY ALBUM", "QUEUE ALBUM", "FAVORITE", "PLAY", "QUEUE", "SEARCH" };
	private static final String[] SUBTITLES = { "Shuffle all songs", "Say an artist", "Say an artist", "Say an album", "Say an album",
			"Fave the playing song", "Say a song", "Say a song", "Say what to find" };

	private GoogleApiClient mClient;
	public EditText words;
	public WearableListView commands;
	public TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		words = new EditText(this);
		words.setHint("Words said after the command");
		commands = new WearableListView(this);
		commands.setAdapter(new RemixCommandsAdapter(this, COMMANDS, SUBTITLES));
		commands.setClickListener(this);
		status = new TextView(this);
		screen.addView(words, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		screen.addView(commands, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		screen.addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(screen);

		mClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
		mClient.connect();
		Wearable.MessageApi.addListener(mClient, this);
	}

	@Override
	protected void onDestroy() {
		Wearable.MessageApi.removeListener(mClient, this);
		mClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onClick(WearableListView.ViewHolder viewHolder) {
		String said = words.getText().toString().trim();
		String command = COMMANDS[(Integer) viewHolder.itemView.getTag()] + (said.length() > 0 ? " " + said : "");
		status.setText("");
		Wearable.MessageApi.sendMessage(mClient, Wearable.PHONE_NODE, "REMIX " + command, new byte[0]);
		startActivityForResult(new Intent(this, WaitingActivity.class), 1);
	}

	@Override
	public void onTopEmptyRegionClick() {
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		String path = messageEvent.getPath();
		if (path != null && path.startsWith("REMIXACK ")) {
			try {
				finishActivity(1);
			} catch (RuntimeException e) {
				// the waiting screen is already gone
			}
			byte[] data = messageEvent.getData();
			boolean done = data != null && data.length > 0 && data[0] == 1;
			status.setText((done ? "Done: " : "Not understood: ") + path.substring("REMIXACK ".length()));
		}
	}
}
