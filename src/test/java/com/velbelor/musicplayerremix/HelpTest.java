/*
 * Builds a Player with a library and a service, and registers handler activities for browser,
 * store, mail and text intents in the shadow package manager. Tests launch screens and follow the
 * intents they queue: follow() and tapRow() each take the next started activity from a shadow, so
 * each tap's intent is consumed before the next tap. A first launch also queues the tutorial,
 * which some tests take off the queue first. Trial tests use a HelpRBFActivity subclass with a
 * trial package name and move the trialInstallDateG preference back in time.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

// The first-run tutorial, the trial gate, and the help screen with what its rows open.
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	// the trial build of the app: the same screens under a package name with "trial" in it (its
	// settings are then kept in that package's preferences file, as in the trial build)
	public static class TrialHelpRBFActivity extends HelpRBFActivity {
		@Override
		public String getPackageName() {
			// Trial.isTrial accepts this name; trialRules shows that both "Trial" and ".trial"
			// forms count.
			return "com.velbelor.musicplayerremixtrial";
		}
	}

	private Player p;
	private MusicPlayerRemix app;

	@Before
	public void setUp() throws Exception {
		p = new Player().library(null).service();
		app = (MusicPlayerRemix) p.app;
		// a browser, a mail app and the Play Store app on the device
		deviceApp("browser", Intent.ACTION_VIEW, "https", null);
		deviceApp("store", Intent.ACTION_VIEW, "market", null);
		// The mail handler declares plain/text, not text/plain; feedbackFallsBackToAPlainTextSend
		// removes it to reach the fallback.
		deviceApp("mail", Intent.ACTION_SEND, null, "plain/text");
		deviceApp("messages", Intent.ACTION_SEND, null, "text/plain");
	}

	/**
	 * Adds an activity with a DEFAULT-category filter to the shadow package manager so that intent
	 * resolution finds a handler. The scheme and the type are added only when they are not null.
	 */
	private void deviceApp(String name, String action, String scheme, String type) throws Exception {
		ComponentName c = new ComponentName("device." + name, "device." + name + ".Main");
		IntentFilter f = new IntentFilter(action);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) f.addDataScheme(scheme);
		if (type != null) f.addDataType(type);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
	}

	// opens the screen that the last tap on from started, as the system does
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Fails with a null pointer if nothing was started. The activity is built from the same
		// intent so that it receives the intent's extras.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, next).setup().get();
		Player.idle();
		return a;
	}

	private static ListView list(HelpRBFActivity help, int fragmentId) {
		// Both help lists are ListFragments found by their container id, and the ListView comes
		// from the fragment.
		return ((ListFragment) help.getSupportFragmentManager().findFragmentById(fragmentId)).getListView();
	}

	private static Intent tapRow(Activity a, ListView list, int position) {
		// Clicks the row with the adapter's item id and idles, then returns the intent the tap
		// started, or null if it started none.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		Player.idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String screen(Intent i) {
		// The short class name of a class in the app's package starts with a dot, so
		// ".AboutRBFActivity" becomes "AboutRBFActivity".
		return i.getComponent().getShortClassName().replace(".", "");
	}

	private static String view(Intent i) {
		return i.getAction() + " " + i.getDataString();
	}

	@Test
	public void firstLaunchShowsTheTutorialAndSkipEndsIt() {
		MainActivity main = p.launch();
		// The first launch, with displayTutorial not yet written, sends the user to the tutorial.
		TutorialFragmentActivity tutorial = follow(main, TutorialFragmentActivity.class);

		tutorial.findViewById(R.id.btnSkipTutorial).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The skip button asks first; only the dialog's positive button ends the tutorial.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();

		// The default passed is true, so reading false proves that skipping wrote the flag.
		assertFalse(app.m_prefs.getBoolean("displayTutorial", true));
		assertTrue(tutorial.isFinishing());
		// the next start goes straight to the player
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		Player.idle();
		// Null shows that the second launch queued no tutorial.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void reachingTheLastPageEndsTheTutorialAndATapThereClosesIt() {
		TutorialFragmentActivity tutorial = follow(p.launch(), TutorialFragmentActivity.class);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());

		// Page 3, the fourth, still leaves the flag set; page 4, the last of the 5, clears it and
		// hides the skip button.
		pager.setCurrentItem(3, false);
		assertTrue(app.m_prefs.getBoolean("displayTutorial", true));
		pager.setCurrentItem(4, false);
		assertFalse(app.m_prefs.getBoolean("displayTutorial", true));
		assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.btnSkipTutorial).getVisibility());

		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap on the last page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// Idles the main looper for 500 ms so that work posted with a delay in that span runs
		// before the check.
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(tutorial.isFinishing());
	}

	// without a mail app for "plain/text", the feedback mail falls back to a text/plain send
	@Test
	public void feedbackFallsBackToAPlainTextSend() {
		// With the plain/text mail handler removed, only the text/plain messages handler is left.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("device.mail", "device.mail.Main"));
		MainActivity main = p.launch();
		shadowOf(main).getNextStartedActivity(); // the first-run tutorial
		main.findViewById(R.id.rlHelp).performClick();
		HelpRBFActivity help = follow(main, HelpRBFActivity.class);
		// Row 4 is feedback; it falls back to a text/plain send that still carries the feedback
		// text.
		Intent feedback = tapRow(help, list(help, R.id.fragHelpList), 4);
		assertEquals("text/plain", feedback.getType());
		assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("feedback"));
	}

	@Test
	public void helpRowsOpenTheirScreensPagesAndMails() {
		MainActivity main = p.launch();
		shadowOf(main).getNextStartedActivity(); // the first-run tutorial
		main.findViewById(R.id.rlHelp).performClick();
		HelpRBFActivity help = follow(main, HelpRBFActivity.class);
		ListView topics = list(help, R.id.fragHelpList);
		// There are 8 topics; row 6 is the rating row in the full build and the buy row in the
		// trial build.
		assertEquals(8, topics.getCount());
		assertEquals(help.getString(R.string.help_rate_app), ((TextView) topics.getAdapter().getView(6, null, topics)).getText().toString());

		// Each tapRow consumes one started intent, so the rows are tapped in order and each result
		// is checked at once.
		assertEquals("TutorialFragmentActivity", screen(tapRow(help, topics, 0)));
		assertEquals("RemixTipsRBFActivity", screen(tapRow(help, topics, 1)));
		assertEquals("android.intent.action.VIEW " + help.getString(R.string.help_faq_url), view(tapRow(help, topics, 2)));
		assertEquals("android.intent.action.VIEW " + help.getString(R.string.help_whats_new_url), view(tapRow(help, topics, 3)));
		Intent feedback = tapRow(help, topics, 4);
		// EXTRA_EMAIL holds an array, and its first element is the support address.
		assertEquals(help.getString(R.string.support_email_address), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("feedback"));
		Intent share = tapRow(help, topics, 5);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.velbelor.musicplayerremix"));
		assertEquals("android.intent.action.VIEW market://details?id=com.velbelor.musicplayerremix", view(tapRow(help, topics, 6)));
		assertEquals("AboutRBFActivity", screen(tapRow(help, topics, 7)));

		ListView support = list(help, R.id.fragSupportList);
		// There are 6 support rows: three help pages, a bug mail, the store page and the website.
		assertEquals(6, support.getCount());
		assertEquals("android.intent.action.VIEW " + help.getString(R.string.support_link_SidebarOptions_MainMenu_url), view(tapRow(help, support, 0)));
		assertEquals("android.intent.action.VIEW " + help.getString(R.string.support_link_Playback_Playlists_url), view(tapRow(help, support, 1)));
		assertEquals("android.intent.action.VIEW " + help.getString(R.string.support_link_Widgets_url), view(tapRow(help, support, 2)));
		Intent bug = tapRow(help, support, 3);
		assertEquals(help.getString(R.string.support_email_subject), bug.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(bug.getStringExtra(Intent.EXTRA_TEXT).contains("issue/error"));
		// Row 4 opens the same store page as topic row 6.
		assertEquals("android.intent.action.VIEW market://details?id=com.velbelor.musicplayerremix", view(tapRow(help, support, 4)));
		assertEquals("android.intent.action.VIEW " + help.getString(R.string.support_Music_Player_Remix_Website_url), view(tapRow(help, support, 5)));
	}

	@Test
	public void aTipOpensItsMessage() {
		RemixTipsRBFActivity tips = Robolectric.buildActivity(RemixTipsRBFActivity.class).setup().get();
		ListView list = (ListView) tips.findViewById(R.id.lv_remixTipsList);
		assertEquals(5, list.getCount());
		// Tapping item 1 of the 5 tips shows a dialog with the remix-commands title and message.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(tips.getString(R.string.remix_commands), shadowOf(tip).getTitle().toString());
		assertEquals(tips.getString(R.string.remix_commands_message), shadowOf(tip).getMessage().toString());
	}

	@Test
	public void aboutShowsTheVersionAndOpensALibraryPage() {
		AboutRBFActivity about = Robolectric.buildActivity(AboutRBFActivity.class).setup().get();
		String version = ((TextView) about.findViewById(R.id.txtAboutVersion)).getText().toString();
		// The version text is the label, a space and 1.0.
		assertEquals(about.getString(R.string.menu_about_version_num_txt) + " 1.0", version);
		about.findViewById(R.id.txtAboutLibraries1).performClick();
		assertEquals("android.intent.action.VIEW " + about.getString(R.string.menu_about_library1_url), view(shadowOf(about).getNextStartedActivity()));
	}

	@Test
	public void trialRules() {
		// Both "Trial" and ".trial" count, the plain package and null do not, and the period is 14
		// × 24 × 60 × 60 × 1000 = 1,209,600,000 ms.
		assertTrue(Trial.isTrial("com.velbelor.musicplayerremixTrial"));
		assertTrue(Trial.isTrial("com.velbelor.musicplayerremix.trial"));
		assertFalse(Trial.isTrial("com.velbelor.musicplayerremix"));
		assertFalse(Trial.isTrial(null));
		assertEquals(14L * 24 * 60 * 60 * 1000, Trial.trialTimeInMs());
	}

	// the latest trial-expired dialog shown, or null (other dialogs, such as the one asking for
	// Google Play services, are left aside)
	private AlertDialog expiredDialog() {
		// Scans every shown dialog and keeps the last one whose title equals trial_expired;
		// String.valueOf turns a null title into "null", so such a dialog never matches.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (app.getString(R.string.trial_expired).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) found = (AlertDialog) d;
		}
		return found;
	}

	@Test
	public void trialBuildRecordsItsStartAndStopsAfterFourteenDays() {
		// the first start of the trial records when it began, and the trial runs
		TrialHelpRBFActivity first = Robolectric.buildActivity(TrialHelpRBFActivity.class).setup().get();
		Player.idle();
		// -1 stands for a missing value; the check allows 10 s between recording the start and
		// now.
		long start = app.m_prefs.getLong("trialInstallDateG", -1);
		assertEquals(System.currentTimeMillis(), start, 10000);
		assertNull(expiredDialog());
		// its help list offers the full version where the full version asks for a rating
		ListView topics = list(first, R.id.fragHelpList);
		assertEquals(first.getString(R.string.help_buy_full_version), ((TextView) topics.getAdapter().getView(6, null, topics)).getText().toString());

		// thirteen days on it still runs
		app.m_prefs.edit().putLong("trialInstallDateG", start - 13L * 24 * 60 * 60 * 1000).commit();
		Robolectric.buildActivity(TrialHelpRBFActivity.class).setup();
		assertNull(expiredDialog());

		// fifteen days on a dialog that cannot be cancelled ends it; Quit closes the screen
		app.m_prefs.edit().putLong("trialInstallDateG", start - 15L * 24 * 60 * 60 * 1000).commit();
		TrialHelpRBFActivity late = Robolectric.buildActivity(TrialHelpRBFActivity.class).setup().get();
		AlertDialog expired = expiredDialog();
		assertFalse(shadowOf(expired).isCancelable());
		// The negative button is Quit.
		expired.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Player.idle();
		assertTrue(late.isFinishing());

		// the other button also ends it, after opening the full version in the Play Store
		TrialHelpRBFActivity later = Robolectric.buildActivity(TrialHelpRBFActivity.class).setup().get();
		// A new screen shows its own expired dialog, not the one that was already dismissed.
		assertNotSame(expired, expiredDialog());
		expiredDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		assertEquals("android.intent.action.VIEW market://details?id=com.velbelor.musicplayerremix", view(shadowOf(later).getNextStartedActivity()));
		assertTrue(later.isFinishing());
	}

	// a turned tutorial still shows its page
	@Test
	public void aTurnedTutorialStillShowsItsPage() {
		Intent next = shadowOf(p.launch()).getNextStartedActivity();
		// The tutorial is built from the intent that the first launch queued.
		ActivityController<TutorialFragmentActivity> tutorial = Robolectric.buildActivity(TutorialFragmentActivity.class, next).setup();
		Player.idle();
		// recreate() runs a destroy-and-create cycle on the activity, as a configuration change
		// does.
		tutorial.recreate();
		Player.idle();
		View page = ((ViewPager) tutorial.get().findViewById(R.id.pager)).getChildAt(0);
		// The first child of the pager's first page is an ImageView; a null drawable would mean
		// the page came back empty.
		assertNotNull(((ImageView) ((ViewGroup) page).getChildAt(0)).getDrawable());
	}
}
