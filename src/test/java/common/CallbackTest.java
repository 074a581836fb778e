/*
 * Tests each call that the game makes back into GameSurfaceView against a launched MainActivity.
 * It uses Robolectric shadows and the standin shadows to observe the results. Calls that block
 * until the main thread answers, such as dialogs and control creation, run through Async.
 * Meanwhile Await or WaitDialog idles the main looper to serve them. Errors are read through
 * ErrorShown, which also closes each error dialog so that the next one can be found.
 */
package common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import YB.ShowHand.MainActivity;
import standin.DeviceSoundPool;
import standin.RecordingWebView;

/**
 * The callbacks that the native game makes on the game view of a launched activity.
 */
public class CallbackTest extends GameTestBase {
	/**
	 * Launch also sets m_clActivity, which the tests below use for system services and the view
	 * manager.
	 */
	GameSurfaceView View() {
		return Launch(MainActivity.class).m_clGameView;
	}

	@Test
	public void ReadResFileReadsAnAsset() {
		GameSurfaceView view = View();
		assertArrayEquals("ShowHand test sound\n".getBytes(), view.ReadResFile("sound.ogg"));
		assertNull(view.ReadResFile("missing.txt"));
		assertEquals("打开资源文件失败\r\nmissing.txt", ErrorShown());
	}

	@Test
	public void MusicPlaysOnItsTrack() {
		GameSurfaceView view = View();
		// Every source is given a 1000 ms duration, so ShadowMediaPlayer can prepare and play it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		view.SetMusicTrackCount(2);
		view.PlayMusic("sound.ogg", false, 0);
		view.PlayMusic("sound.ogg", true, 1);
		MediaPlayer track = view.m_clMusicTracks.get(1);
		assertTrue(track.isPlaying());
		assertTrue(track.isLooping());
		// Stopping track 0 must leave track 1 playing, because each track is its own MediaPlayer.
		view.StopMusic(0);
		assertFalse(view.m_clMusicTracks.get(0).isPlaying());
		assertTrue(track.isPlaying());
		view.SetMusicVolume(0.5f);
		assertEquals(0.5f, shadowOf(track).getLeftVolume(), 0);
		// When a missing file is asked for on a busy track, that track ends up stopped.
		view.PlayMusic("missing.ogg", true, 1);
		assertFalse(track.isPlaying());
	}

	@Test
	public void PlaySoundPlaysTheSoundAdded() {
		GameSurfaceView view = View();
		AudioManager audio = (AudioManager) m_clActivity.getSystemService(Context.AUDIO_SERVICE);
		// The expected volume scales the requested 0.5 by the music stream's current/max ratio. If
		// the max were 15, it would be 3 × 0.5 / 15 = 0.1.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		view.InitSoundPool(4);
		int first = view.AddSound("sound.ogg");
		int second = view.AddSound("sound.ogg");
		view.PlaySound(second, 0.5f);
		DeviceSoundPool pool = Shadow.extract(view.m_clSoundPool);
		assertNotEquals(first, second);
		// DeviceSoundPool hands out ids 1, 2, ..., so the second AddSound is id 2.
		assertEquals(2, pool.m_iPlayedId);
		assertEquals(3 * 0.5f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), pool.m_fPlayedVolume, 1e-6);
		// A missing sound gives id 0 and an error dialog.
		assertEquals(0, view.AddSound("missing.ogg"));
		assertEquals("打开音效文件失败\r\nmissing.ogg", ErrorShown());
	}

	@Test
	public void EditControlsFollowTheGame() throws Exception {
		GameSurfaceView view = View();
		// AddEditCtrl runs on its own thread while Await idles the main looper, which creates the
		// control and returns its id.
		int id = Await(Async(() -> view.AddEditCtrl(10, 20, 100, 40, 12, true, true, true, false, true)));
		EditText edit = m_clActivity.ViewManager().findViewById(id);
		assertTrue(edit.getKeyListener() instanceof DigitsKeyListener);
		assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
		view.SetEditCtrlText(id, "123");
		view.MoveCtrl(id, 5, 6, 100, 40);
		view.EnableCtrl(id, false);
		view.EnableCtrlVisible(id, false);
		// The setters take effect on the main thread, so their results show only after it idles.
		Idle();
		assertEquals("123", view.GetEditCtrlText(id));
		assertEquals(5, edit.getLeft());
		assertEquals(6, edit.getTop());
		assertFalse(edit.isEnabled());
		assertEquals(View.INVISIBLE, edit.getVisibility());
		// After deletion the id is unknown, so GetEditCtrlText returns "" and reports the
		// not-found error.
		view.DeleteCtrl(id);
		Idle();
		assertNull(edit.getParent());
		assertEquals("", view.GetEditCtrlText(id));
		assertEquals("根据id找不到控件信息", ErrorShown());
		// A plain View is registered straight through the view manager to cover controls that are
		// not EditTexts. MoveCtrl still sizes it, but each text call reports an error and reading
		// returns "".
		View plain = new View(m_clActivity);
		int plainId = m_clActivity.ViewManager().AddView(plain, m_clActivity.ViewManager().new ViewInfo());
		view.MoveCtrl(plainId, 1, 2, 30, 20);
		Idle();
		assertEquals(30, plain.getWidth());
		assertEquals(20, plain.getHeight());
		view.SetEditCtrlText(plainId, "123");
		assertEquals("该控件不是编辑框", ErrorShown());
		assertEquals("", view.GetEditCtrlText(plainId));
		assertEquals("该控件不是编辑框", ErrorShown());
	}

	@Test
	public void MessageBoxAnswersWithTheButton() throws Exception {
		GameSurfaceView view = View();
		FutureTask<Integer> answer = Async(() -> view.MessageBox("要退出吗?", "提示", 1));
		WaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, (int) Await(answer));
		answer = Async(() -> view.MessageBox("欢迎", "提示", 0));
		AlertDialog dialog = WaitDialog();
		assertEquals("欢迎", shadowOf(dialog).getMessage());
		assertNotEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(1, (int) Await(answer));
		answer = Async(() -> view.MessageBox("要退出吗?", "提示", 1));
		WaitDialog().onBackPressed();
		assertEquals(2, (int) Await(answer));
	}

	@Test
	public void LogonDialogAnswersWithTheButton() throws Exception {
		GameSurfaceView view = View();
		FutureTask<String> answer = Async(() -> view.ShowLogonDlg("user", "pw", "登录", "用户名", "密码", ""));
		WaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("user|pw", Await(answer));
		answer = Async(() -> view.ShowLogonDlg("user", "pw", "登录", "用户名", "密码", ""));
		WaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("", Await(answer));
		answer = Async(() -> view.ShowLogonDlg("user", "pw", "登录", "用户名", "密码", "http://localhost/register"));
		WaitDialog().onBackPressed();
		assertEquals("", Await(answer));
		answer = Async(() -> view.ShowLogonDlg("user", "pw", "登录", "用户名", "密码", "http://localhost/register"));
		WaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(Await(answer));
		assertEquals("http://localhost/register", shadowOf(m_clActivity).getNextStartedActivity().getDataString());
	}

	@Test
	public void FontLatticeHoldsTheFirstCharacter() {
		GameSurfaceView view = View();
		int[] lattice = view.GetFontLattice("A", "sans-serif", 16, Color.WHITE, false, false);
		assertEquals(16 * 16, lattice.length);
		assertTrue(Arrays.stream(lattice).anyMatch(pixel -> pixel == Color.WHITE));
		assertEquals(32 * 32, view.GetFontLattice("W", "sans-serif", 32, Color.WHITE, true, true).length);
		assertArrayEquals(lattice, view.GetFontLattice("AW", "sans-serif", 16, Color.WHITE, false, false));
	}

	@Test
	public void NavigateOpensTheAddress() {
		GameSurfaceView view = View();
		view.Navigate("http://localhost/", "");
		Intent intent = shadowOf(m_clActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/", intent.getDataString());
		view.Navigate("http://localhost/pay", "id=1");
		intent = shadowOf(m_clActivity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		RecordingWebView webView = Shadow.extract(((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("http://localhost/pay", webView.m_sPostUrl);
		assertArrayEquals("id=1".getBytes(), webView.m_abPostData);
	}

	@Test
	public void DeviceCallsAnswer() {
		GameSurfaceView view = View();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(view.IsStorageCardUsable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(view.IsStorageCardUsable());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", view.GetStorageCardDirectory());
		ShadowBuild.setManufacturer("YB");
		ShadowBuild.setModel("S1");
		assertEquals("YB/S1", view.GetPhoneModel());
		shadowOf((TelephonyManager) m_clActivity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		assertEquals("860000000000001", view.GetPhoneSerialNumber());
		view.Vibrate(50);
		assertEquals(50, shadowOf((Vibrator) m_clActivity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void CanvasViewDrawsPictures() {
		GameActivity activity = Launch(MainActivity.class);
		CanvasSurfaceView view = new CanvasSurfaceView(activity, activity.m_clHandler);
		activity.m_clLayout.addView(view, 0);
		Idle();
		CreateSurface(view, 320, 480);
		// Holding m_clInput keeps the game thread from taking input, so MENU (82) and pause (-401)
		// arrive together, in order.
		synchronized (view.m_clInput) {
			view.SysKeyDown(KeyEvent.KEYCODE_MENU, null);
			view.Pause();
		}
		List<String> log = WaitLog("JNIInputProc(-401,");
		// The first JNIInit argument is false here, where the OpenGL view in GameTest passes true.
		assertTrue(log.contains("JNIInit(false, " + view.getWidth() + ", " + view.getHeight() + ")"));
		assertEquals(List.of("JNIInputProc(82, 0, 0)", "JNIInputProc(-401, 0, 0)"), log.subList(log.size() - 2, log.size()));
		// After Release, the drawing calls below are checked directly on m_memBitmap.
		view.Release();
		// AddPicture returns consecutive indices, starting at 0.
		assertEquals(0, view.AddPicture(new int[] { Color.RED, Color.GREEN }, 2, 1));
		assertEquals(1, view.AddPicture(new int[] { Color.BLUE }, 1, 1));
		// Flipped left to right about x 10.
		view.Draw(0, 10, 10, 1, 0, 0, 0, 1, 1, 255);
		// Without the flip, red would sit at x 10 and green at x 11; mirrored about x 10, they
		// land at 9 and 8.
		assertEquals(Color.GREEN, view.m_memBitmap.getPixel(8, 10));
		assertEquals(Color.RED, view.m_memBitmap.getPixel(9, 10));
		// A quarter turn about its origin (1, 0), placed at (21, 20), twice as wide, half seen.
		view.Draw(0, 20, 20, 0, 1, 0, 90, 2, 1, 128);
		// Turned, the red-green row stands as a column with red over green. Each colour spans x 19
		// and 20, and alpha 128 carries into the pixel.
		for (int x = 19; x <= 20; x++) {
			assertEquals(Color.argb(128, 255, 0, 0), view.m_memBitmap.getPixel(x, 19));
			assertEquals(Color.argb(128, 0, 255, 0), view.m_memBitmap.getPixel(x, 20));
		}
		// Untouched pixels keep 0, the bitmap's transparent start.
		assertEquals(0, view.m_memBitmap.getPixel(21, 19));
		// The whole screen turned: (x, y) is shown at (y, height - x).
		view.FlipCoordinates();
		view.Draw(1, 30, 40, 0, 0, 0, 0, 1, 1, 255);
		// The one-pixel picture's corner maps to row height − 30, and the pixel it fills is the
		// row above, height − 31.
		assertEquals(Color.BLUE, view.m_memBitmap.getPixel(40, view.getHeight() - 31));
		view.Draw(2, 0, 0, 0, 0, 0, 0, 1, 1, 255);
		// Only indices 0 and 1 exist, so 2 is reported as an error.
		assertEquals("错误的图片索引", ErrorShown());
	}
}
