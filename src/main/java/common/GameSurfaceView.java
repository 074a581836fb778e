/*
 * Connects an Android SurfaceView to a native game core in the MainLogic library. A subclass's
 * run() drives the loop on a thread that the first surfaceCreated starts, while the UI thread
 * feeds that loop through shared state. Touches, menu and back keys, and pause/resume events are
 * queued as InputInfo_st records in m_clInput, always under a lock on that list, and later size
 * changes raise m_bResetSize. The volatile m_bRun flag is cleared by Release, Exit and OutErrInfo,
 * and Release then joins the thread. The remaining methods serve the running game: asset reading,
 * music tracks and a SoundPool, glyph rasterizing and device queries, plus UI work wrapped in
 * Command objects posted to m_clHandler, where the WaitCommand variants block the caller until a
 * listener or Run calls Finish.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public abstract class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	/**
	 * Taken from getHolder and registered in the constructor so this view receives surfaceCreated,
	 * surfaceChanged and surfaceDestroyed.
	 */
	SurfaceHolder m_clSurfaceHolder = null;
	GameActivity m_clActivity = null;
	/**
	 * Every UI command and error report is posted to this handler as the message object, with
	 * what, arg1 and arg2 all 0.
	 */
	Handler m_clHandler = null;
	/**
	 * Created once by the first surfaceCreated; later surfaces reuse the same thread, and Release
	 * waits for it to end.
	 */
	Thread m_clThread = null;
	/**
	 * Once false, Pause, Resume and SysKeyDown return at once; Release, Exit and OutErrInfo clear
	 * it.
	 */
	volatile boolean m_bRun = true;
	/**
	 * Raised only by surfaceChanged on a size change after the first, and left for the game loop
	 * to act on.
	 */
	volatile boolean m_bResetSize = false;
	/**
	 * Last accepted surface size; both stay 0 until the first valid surfaceChanged, which is how
	 * that first call is recognized.
	 */
	int m_iWidth = 0;
	int m_iHeight = 0;

	/**
	 * One queued event: touch actions carry view coordinates, while key codes and the negative
	 * lifecycle codes leave x and y at 0.
	 */
	public class InputInfo_st
	{
		public int key;
		public float x;
		public float y;

		public InputInfo_st(int newKey)
		{
			key = newKey;
			x = 0;
			y = 0;
		}

		public InputInfo_st(int newKey, float newX, float newY)
		{
			key = newKey;
			x = newX;
			y = newY;
		}
	}

	/**
	 * Shared between UI callbacks, which append, and the game thread; every append here holds this
	 * list's monitor, so any reader must lock it too.
	 */
	LinkedList<InputInfo_st> m_clInput = new LinkedList<InputInfo_st>();
	int m_iIndex = 0;
	/**
	 * The position in this list is the track number that PlayMusic and StopMusic take.
	 */
	ArrayList<MediaPlayer> m_clMusicTracks = new ArrayList<MediaPlayer>();
	SoundPool m_clSoundPool = null;
	/**
	 * Reflects the most recent Pause or Resume call that ran while m_bRun was still true.
	 */
	volatile boolean m_bPaused = false;
	/**
	 * Scratch glyph bitmap reused by GetFontLattice across calls and replaced only when a larger
	 * size is asked for.
	 */
	Bitmap m_memFontBitmap = null;
	Canvas m_memFontCanvas = null;

	/**
	 * The subclass supplies the loop body that runs on m_clThread.
	 */
	public abstract void run();

	public native void JNIInit(boolean bFirst, int iWidth, int iHeight);
	public native void JNIResetSize(int iWidth, int iHeight);
	public native void JNIReloadSurface();
	public native void JNIRelease();
	public native void JNIMainProc();
	public native void JNIInputProc(int iKey, float fX, float fY);
	public native void JNIUpdateProc();
	/**
	 * Runs once when the class loads, so the native methods are bound before any instance exists.
	 */
	static
	{
	      System.loadLibrary("MainLogic");
	}
    
	/**
	 * Seeding one MediaPlayer makes track 0 usable by PlayMusic before any SetMusicTrackCount
	 * call.
	 */
	public GameSurfaceView(GameActivity activity, Handler clHandler)
	{
		super(activity);
		m_clActivity = activity;
		m_clHandler = clHandler;
		m_clSurfaceHolder = getHolder();
		m_clSurfaceHolder.addCallback(this);
		setFocusable(true);
		m_clMusicTracks.add(new MediaPlayer());
	}
		
	/**
	 * The first call starts the game thread; any later call means the surface was recreated, so a
	 * resume with surface reload is queued instead of a second thread.
	 */
	public void surfaceCreated(SurfaceHolder holder) 
	{
		if(m_clThread == null)
		{
			m_clThread = new Thread(this);
			m_clThread.start();
		}
		else
		{
			Resume(true);
		}
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
	}
	
	/**
	 * Resume has to come before m_bRun is cleared, because it returns early once the flag is
	 * false; join then waits for run() to return, and any exception while waiting is ignored.
	 */
	public void Release()
	{
		Resume(false);
		m_bRun = false;
		try
		{
			m_clThread.join();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Example: a first call with 480x800 only records the size; a later call with 800x480 stores
	 * it and raises m_bResetSize; repeating 800x480 returns at the equality check.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		if(width <= 0 || height <= 0) return;

		if(width == m_iWidth && height == m_iHeight) return;

		// The first size is only recorded; later changes ask the game loop to resize
		if(m_iWidth == 0 && m_iHeight == 0)
		{
			m_iWidth = width;
			m_iHeight = height;
		}
		else
		{
			m_iWidth = width;
			m_iHeight = height;

			m_bResetSize = true;
		}
	}

	/**
	 * A no-op after the loop has stopped; otherwise the paused flag is set and the event is queued
	 * for the loop.
	 */
	public void Pause()
	{
		if(!m_bRun)
			return;

		m_bPaused = true;
		
		// -401: pause event for the game loop
		synchronized(m_clInput)
		{
			m_clInput.add(new InputInfo_st(-401));
		}
	}
	
	void Resume(boolean reloadSurface)
	{
		if(!m_bRun)
			return;

		m_bPaused = false;

		// -402: resume with surface reload, -403: resume without reload
		synchronized(m_clInput)
		{
			m_clInput.add(new InputInfo_st(reloadSurface ? -402 : -403));
		}
	}
	
	/**
	 * Returns right after posting the ReportErrorCommand; clearing m_bRun also makes Pause, Resume
	 * and SysKeyDown ignore later calls.
	 */
	public void OutErrInfo(String sErrInfo)
	{
		Message msg = m_clHandler.obtainMessage(0, 0, 0, new ReportErrorCommand(m_clActivity, sErrInfo));
		m_clHandler.sendMessage(msg);
		m_bRun = false;
	}

	/**
	 * Loads a whole asset into memory, taking available() as its size. On any exception the error
	 * is reported and null returned; if read returns fewer bytes, an error is reported but the
	 * full-length array still comes back.
	 */
	public byte[] ReadResFile(String sFilePath)
	{
		InputStream clInputStream = null;
		int iLength = 0;
		int iReadLength = 0;
		byte[] bs = null;

		try
		{
			clInputStream = getResources().getAssets().open(sFilePath);
			iLength = clInputStream.available();
			bs = new byte[iLength];
			iReadLength = clInputStream.read(bs, 0, iLength);
			clInputStream.close();
			if(iLength != iReadLength)
			{
				OutErrInfo("从文件中读出的数据和文件大小不一致");
			}
		}
		catch(Exception e)
		{
			OutErrInfo("打开资源文件失败\r\n" + sFilePath);
			bs = null;
		}

		return bs;
	}

	/**
	 * Only down, up and move are queued, with getAction's raw value as the key; any other action
	 * goes to the base class and is not queued.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		boolean bRtn = false;

		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			synchronized(m_clInput)
			{
				m_clInput.add(new InputInfo_st(event.getAction(), event.getX(), event.getY()));
			}
			bRtn = true;
			break;

		default:
			bRtn = super.onTouchEvent(event);
			break;
		}
		
		return bRtn;
	}
    
	/**
	 * Queues the raw key code for menu and back and returns true so they count as handled; other
	 * keys, or any key after the loop has stopped, give false.
	 */
	public boolean SysKeyDown(int keyCode, KeyEvent event) 
	{
		if(!m_bRun)
			return false;

		boolean bRtn = false;

		switch(keyCode)
		{
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
			bRtn = true;
			synchronized(m_clInput)
			{
				m_clInput.add(new InputInfo_st(keyCode));
			}
			break;

		default:
			bRtn = false;
			break;
		}

		return bRtn;
	}

	/**
	 * reset lets the player take a new source whatever state it was in, and prepare runs
	 * synchronously before start. On failure the message is logged and the track stays idle. An
	 * index outside the track list throws IndexOutOfBoundsException.
	 */
	public void PlayMusic(String sMusicFile, boolean loop, int iTrackIndex)
	{
		MediaPlayer mediaPlayer = m_clMusicTracks.get(iTrackIndex);
		mediaPlayer.reset();
		
		try
		{
			AssetFileDescriptor clFile = getResources().getAssets().openFd(sMusicFile);
			mediaPlayer.setDataSource(clFile.getFileDescriptor(), clFile.getStartOffset(), clFile.getLength());
			clFile.close();
			mediaPlayer.prepare();
		}
		catch(Exception e)
		{
			Log.i("MediaPlayer", "打开音乐文件失败: " + e.getMessage() + "\r\n" + sMusicFile);
			return;
		}
		mediaPlayer.setLooping(loop);
		mediaPlayer.start();
	}

	/**
	 * Only a playing track is stopped; playing it again needs another PlayMusic, which resets and
	 * prepares it anew.
	 */
	public void StopMusic(int iTrackIndex)
	{
		MediaPlayer mediaPlayer = m_clMusicTracks.get(iTrackIndex);
		if(mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
		}
	}
	
	/**
	 * Applies the same volume to both channels of every track; MediaPlayer expects a value from 0
	 * to 1.
	 */
	public void SetMusicVolume(float fVolume)
	{
		for(int i=0; i<m_clMusicTracks.size(); i++)
		{
			m_clMusicTracks.get(i).setVolume(fVolume, fVolume);
		}
	}
	
	/**
	 * With iTrackNum 0 the list ends up empty, so every track index is then out of range.
	 */
	public void SetMusicTrackCount(int iTrackNum)
	{
		// The old tracks are released. Afterwards only indices 0 to iTrackNum-1 are valid for
		// PlayMusic and StopMusic.
		for(int i=0; i<m_clMusicTracks.size(); i++)
		{
			m_clMusicTracks.get(i).release();
		}
		m_clMusicTracks.clear();
		for(int i=0; i<iTrackNum; i++)
		{
			m_clMusicTracks.add(new MediaPlayer());
		}
	}
	
    /**
     * Must run before AddSound and PlaySound, which use m_clSoundPool directly. iMaxSoundCount
     * bounds the sounds that can play at once, and the stream matches the one PlaySound reads its
     * volume from.
     */
    public void InitSoundPool(int iMaxSoundCount)
    {
    	m_clSoundPool = new SoundPool(iMaxSoundCount, AudioManager.STREAM_MUSIC, 5);
    }

    public int AddSound(String sSoundFile)
    {
		int iSound = 0;
		
		try
		{
			// A failed load leaves the result at 0. Otherwise it is the SoundPool load id, which
			// PlaySound hands back to SoundPool.
			iSound = m_clSoundPool.load(getResources().getAssets().openFd(sSoundFile), 1);
		}
		catch(Exception e)
		{
			OutErrInfo("打开音效文件失败\r\n" + sSoundFile);
		}
		
		return iSound;
    }

    /**
     * Example: a system music volume of 9 out of 15 and fVolume 0.5 give 9 * 0.5 / 15 = 0.3; the
     * product is float, so no integer division truncates it.
     */
    public void PlaySound(int iSoundIndex, float fVolume)
    {
        AudioManager  mAudioManager = (AudioManager) m_clActivity.getSystemService(Context.AUDIO_SERVICE);
        int iSystemVolume = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        int iSystemMaxVolume = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        // Scale the requested volume by the current system music volume
        float fRealVolume = iSystemVolume * fVolume / iSystemMaxVolume;
        
    	// Priority 1, loop 0 so the sound plays once, and normal rate 1.0.
    	m_clSoundPool.play(iSoundIndex, fRealVolume, fRealVolume, 1, 0, 1.0f);
    }
	
	/**
	 * Afterwards no track and no pool exist until SetMusicTrackCount and InitSoundPool are called
	 * again.
	 */
	protected void CloseAudio()
	{
		if(m_clMusicTracks != null)
		{
			for(int i=0; i<m_clMusicTracks.size(); i++)
			{
				MediaPlayer mediaPlayer = m_clMusicTracks.get(i);
				if(mediaPlayer != null && mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
				}
				if(mediaPlayer != null)
				{
					mediaPlayer.release();
				}
			}
			m_clMusicTracks.clear();
		}
		if(m_clSoundPool != null)
		{
			m_clSoundPool.release();
		}
		m_clSoundPool = null;
	}

	/**
	 * Clears the run flag and finishes the activity without waiting for the game thread.
	 */
	public void Exit()
	{
		m_bRun = false;
		m_clActivity.finish();
	}
	
	/**
	 * The arguments and the view manager are captured when the command is built, and the method
	 * returns once it is posted, before the view has moved.
	 */
	public void MoveCtrl(final int ctrlId, final int x, final int y, final int width, final int height)
	{
		class MoveCtrlCommand extends Command
		{
			int m_iCtrlId;
			int m_iX;
			int m_iY;
			int m_iWidth;
			int m_iHeight;
			GameViewGroup m_clViewManager;

			MoveCtrlCommand(GameViewGroup viewManager, int ctrlId, int x, int y, int width, int height)
			{
				m_clViewManager = viewManager;
				m_iCtrlId = ctrlId;
				m_iX = x;
				m_iY = y;
				m_iWidth = width;
				m_iHeight = height;
			}

			public void Run()
			{
				m_clViewManager.MoveView(m_iCtrlId, m_iX, m_iY, m_iWidth, m_iHeight);
			}
		};
		Message msg = m_clHandler.obtainMessage(0, 0, 0, new MoveCtrlCommand(m_clActivity.ViewManager(), ctrlId, x, y, width, height));
		m_clHandler.sendMessage(msg);
	}
	
	/**
	 * Posted like MoveCtrl and not waited on.
	 */
	public void EnableCtrl(final int ctrlId, final boolean enable)
	{
		class EnableCtrlCommand extends Command
		{
			int m_iCtrlId;
			boolean m_bEnable;
			GameViewGroup m_clViewManager;

			EnableCtrlCommand(GameViewGroup viewManager, int ctrlId, boolean enable)
			{
				m_clViewManager = viewManager;
				m_iCtrlId = ctrlId;
				m_bEnable = enable;
			}

			public void Run()
			{
				m_clViewManager.EnableView(m_iCtrlId, m_bEnable);
			}
		};
		Message msg = m_clHandler.obtainMessage(0, 0, 0, new EnableCtrlCommand(m_clActivity.ViewManager(), ctrlId, enable));
		m_clHandler.sendMessage(msg);
	}

	/**
	 * Posted like MoveCtrl and not waited on.
	 */
	public void EnableCtrlVisible(final int ctrlId, final boolean visible)
	{
		class EnableCtrlVisibleCommand extends Command
		{
			int m_iCtrlId;
			boolean m_bVisible;
			GameViewGroup m_clViewManager;

			EnableCtrlVisibleCommand(GameViewGroup viewManager, int ctrlId, boolean visible)
			{
				m_clViewManager = viewManager;
				m_iCtrlId = ctrlId;
				m_bVisible = visible;
			}

			public void Run()
			{
				m_clViewManager.EnableViewVisible(m_iCtrlId, m_bVisible);
			}
		};
		Message msg = m_clHandler.obtainMessage(0, 0, 0, new EnableCtrlVisibleCommand(m_clActivity.ViewManager(), ctrlId, visible));
		m_clHandler.sendMessage(msg);
	}

	/**
	 * Posted like MoveCtrl and not waited on; later commands for the same id follow it through the
	 * same handler.
	 */
	public void DeleteCtrl(final int ctrlId)
	{
		class DeleteCtrlCommand extends Command
		{
			int m_iCtrlId;
			GameViewGroup m_clViewManager;

			DeleteCtrlCommand(GameViewGroup viewManager, int ctrlId)
			{
				m_clViewManager = viewManager;
				m_iCtrlId = ctrlId;
			}

			public void Run()
			{
				m_clViewManager.DeleteView(m_iCtrlId);
			}
		};
		Message msg = m_clHandler.obtainMessage(0, 0, 0, new DeleteCtrlCommand(m_clActivity.ViewManager(), ctrlId));
		m_clHandler.sendMessage(msg);
	}
	
	/**
	 * Fills the view description on the calling thread, posts it, then waits in GetCtrlId for the
	 * id that AddEditView returns.
	 */
	public int AddEditCtrl(int x, int y, int width, int height, int textSize, boolean visible, boolean number, boolean password, boolean mulLine, boolean enable) 
	{
		final GameViewGroup.EditViewInfo viewInfo = m_clActivity.ViewManager().new EditViewInfo();
		viewInfo.x = x;
		viewInfo.y = y;
		viewInfo.width = width;
		viewInfo.height = height;
		viewInfo.textSize = textSize;
		viewInfo.visible = visible;
		viewInfo.enable = enable;
		viewInfo.number = number;
		viewInfo.password = password;
		viewInfo.mulLine = mulLine;
		
		class AddEditCtrlCommand extends WaitCommand
		{
			GameViewGroup.EditViewInfo m_clEditViewInfo;
			GameViewGroup m_clViewManager;

			/**
			 * Stays -1 unless Run has stored AddEditView's result before calling Finish.
			 */
			int m_iCtrlId = -1;
			
			AddEditCtrlCommand(GameViewGroup viewManager, GameViewGroup.EditViewInfo editViewInfo) {
				m_clViewManager = viewManager;
				m_clEditViewInfo = editViewInfo;
			}

			public void Run() {
				m_iCtrlId = m_clViewManager.AddEditView(m_clEditViewInfo);
				super.Finish();
			}
			
			public int GetCtrlId()
			{
				super.WaitFinish();
				return m_iCtrlId;
			}
		};
		AddEditCtrlCommand command = new AddEditCtrlCommand(m_clActivity.ViewManager(), viewInfo);
		Message msg = m_clHandler.obtainMessage(0, 0, 0, command);
		m_clHandler.sendMessage(msg);
		
		return command.GetCtrlId();
	}
	
	public void SetEditCtrlText(final int ctrlId, final String text) 
	{
		class SetEditCtrlTextCommand extends Command
		{
			int m_iCtrlId;
			String m_clText;
			GameViewGroup m_clViewManager;

			SetEditCtrlTextCommand(GameViewGroup viewManager, int ctrlId, String text)
			{
				m_clViewManager = viewManager;
				m_iCtrlId = ctrlId;
				m_clText = text;
			}

			public void Run()
			{
				m_clViewManager.SetEditViewText(m_iCtrlId, m_clText);
			}
		};
		Message msg = m_clHandler.obtainMessage(0, 0, 0, new SetEditCtrlTextCommand(m_clActivity.ViewManager(), ctrlId, text));
		m_clHandler.sendMessage(msg);
	}

	/**
	 * Reads through the view manager directly rather than through the handler, so it can run
	 * before a SetEditCtrlText still queued on the handler.
	 */
	public String GetEditCtrlText(int ctrlId)
	{
		return m_clActivity.ViewManager().GetEditViewText(ctrlId);
	}
	
	/**
	 * Renders one glyph into a size-by-size ARGB pixel array in row-major order.
	 */
	public int[] GetFontLattice(String text, String fontName, int size, int color, boolean bold, boolean italic) 
	{
		// A smaller size keeps the larger bitmap, and only its top-left size-by-size area is read
		// back.
		if(m_memFontBitmap != null && m_memFontBitmap.getWidth() < size)
		{
			m_memFontBitmap = null;
		}
			
		if(m_memFontBitmap == null)
		{
			m_memFontBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			m_memFontCanvas = new Canvas(m_memFontBitmap);
		}
		
		// Clearing to transparent stops an earlier, larger glyph from showing in the area read
		// back.
		m_memFontBitmap.eraseColor(0);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(size);
		int flag = 0;
		// Bold and italic flags OR together, so both give Typeface.BOLD_ITALIC.
		if(bold) flag |= Typeface.BOLD;
		if(italic) flag |= Typeface.ITALIC;
		paint.setTypeface(Typeface.create(fontName, flag));
		// Draws only the first character of text at x 0, with its baseline 4 pixels above the
		// bottom, so text needs at least one character.
		m_memFontCanvas.drawText(text, 0, 1, 0, size - 4, paint);
		
		// Example: size 24 gives 576 ints read with stride 24, the baseline at y 20.
		int[] data = new int[size * size];
		m_memFontBitmap.getPixels(data, 0, size, 0, 0, size, size);
		
		return data;
	}
	
	/**
	 * An empty postData opens the URL with ACTION_VIEW; any other value starts WebActivity with
	 * the URL and data under the extras website and post.
	 */
	public void Navigate(String website, String postData) 
	{
		if(postData.equals(""))
		{
			Uri uri = Uri.parse(website);   
			Intent it = new Intent(Intent.ACTION_VIEW,uri);   
			m_clActivity.startActivity(it);
		}
		else
		{
			Intent intent = new Intent(m_clActivity, WebActivity.class);
			intent.putExtra("website", website);
			intent.putExtra("post", postData);
			m_clActivity.startActivity(intent);
		}
	}
	
	/**
	 * The dialog is built on the calling thread, shown by Run, and answered through its listeners.
	 */
	public int MessageBox(String text, String title, final int mode)
	{
		Builder dlg = new Builder(m_clActivity);
		dlg.setTitle(title);
		dlg.setMessage(text);
		
		class MessageBoxCommand extends WaitCommand
		{
			Builder m_clDlg;
			/**
			 * Stays 0 until a button or cancel listener stores the answer.
			 */
			int m_iResult = 0;
			int m_iMode;
			
			MessageBoxCommand(Builder dlg, int mode) 
			{
				m_clDlg = dlg;
				m_iMode = mode;
				dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						m_iResult = 1;
						Finish();
					}
				});
				if(mode == 1)
				{
					dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							m_iResult = 2;
							Finish();
						}
					});
				}
				// Cancelling with the back key or a touch outside answers as the last button does.
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						m_iResult = m_iMode == 1 ? 2 : 1;
						Finish();
					}
				});
			}
			
			public void Run() {
				m_clDlg.show();
			}
			
			public int GetResult()
			{
				super.WaitFinish();
				return m_iResult;
			}
		};
		MessageBoxCommand command = new MessageBoxCommand(dlg, mode);
		Message msg = m_clHandler.obtainMessage(0, 0, 0, command);
		m_clHandler.sendMessage(msg);

		// Returns after a button or a cancel calls Finish: 1 for the first button, 2 for the
		// second, which exists only when mode is 1.
		return command.GetResult();
	}
	
	/**
	 * Builds a vertical form of two prompts and two single-line fields, the password one masked,
	 * and waits for the answer.
	 */
	public String ShowLogonDlg(String userName, String password, String title, String userNamePrompt, String passwordPrompt, String website)
	{
		Builder dlg = new Builder(m_clActivity);
		dlg.setTitle(title);
		
        LinearLayout layout = new LinearLayout(m_clActivity);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView userNamePromptCtrl = new TextView(m_clActivity);
        userNamePromptCtrl.setText(userNamePrompt);
        layout.addView(userNamePromptCtrl);

        final EditText userNameCtrl = new EditText(m_clActivity);
        userNameCtrl.setSingleLine(true);
        userNameCtrl.setText(userName);
        layout.addView(userNameCtrl);
        
        TextView PasswordPromptCtrl = new TextView(m_clActivity);
        PasswordPromptCtrl.setText(passwordPrompt);
        layout.addView(PasswordPromptCtrl);
        
        final EditText passwordCtrl = new EditText(m_clActivity);
        passwordCtrl.setSingleLine(true);
        passwordCtrl.setTransformationMethod(new PasswordTransformationMethod());
        passwordCtrl.setText(password);
        layout.addView(passwordCtrl);

        dlg.setView(layout);
		
		class ShowLogonDlgCommand extends WaitCommand
		{
			Builder m_clDlg;
			EditText m_clUserNameCtrl;
			EditText m_clPasswordCtrl;
			String m_clResult;
			String m_clWebsite;
			GameActivity m_clActivity;
			
			ShowLogonDlgCommand(GameActivity activity, Builder dlg, String website, EditText userNameCtrl, EditText passwordCtrl) 
			{
				m_clActivity = activity;
				m_clDlg = dlg;
				m_clWebsite = website;
				m_clUserNameCtrl = userNameCtrl;
				m_clPasswordCtrl = passwordCtrl;
				
				m_clDlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// The result joins the two fields with "|", as in
										// "name|secret".
										m_clResult = m_clUserNameCtrl.getText() + "|" + m_clPasswordCtrl.getText();
										Finish();
									}
								});
				if(m_clWebsite.equals(""))
				{
					m_clDlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										m_clResult = "";
										Finish();
									}
								});
				}
				else
				{
					// This branch opens the website and calls Finish without setting m_clResult,
					// so GetResult returns null.
					m_clDlg.setNegativeButton("注册", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Uri uri = Uri.parse(m_clWebsite);   
										Intent it = new Intent(Intent.ACTION_VIEW,uri);   
										m_clActivity.startActivity(it);
										Finish();
									}
								});
				}
				// Cancelling with the back key or a touch outside gives "", as 取消 does.
				m_clDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										m_clResult = "";
										Finish();
									}
								});
			}
			
			public void Run() {
				m_clDlg.show();
			}
			
			public String GetResult()
			{
				super.WaitFinish();
				return m_clResult;
			}
		};
		ShowLogonDlgCommand command = new ShowLogonDlgCommand(m_clActivity, dlg, website, userNameCtrl, passwordCtrl);
		Message msg = m_clHandler.obtainMessage(0, 0, 0, command);
		m_clHandler.sendMessage(msg);
		
        // Blocks the calling thread until a dialog button or a cancel calls Finish.
        return command.GetResult();
	}
	
    /**
     * True only for MEDIA_MOUNTED, so a read-only mount counts as unusable.
     */
    public boolean IsStorageCardUsable() 
    {
        boolean bRtn = false;
        String str = Environment.getExternalStorageState();
        if(str.equals(Environment.MEDIA_MOUNTED)) 
        {
            bRtn = true;
        } 
        else 
        {
            bRtn = false;
        }
        return bRtn;
    }

    /**
     * The path ends with a separator, so a file name can be appended directly.
     */
    public String GetStorageCardDirectory()
    {
        return(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
    }

    /**
     * Gives "manufacturer/model", joining the two Build fields with a slash.
     */
    public String GetPhoneModel() 
    {
        return(Build.MANUFACTURER + "/" + Build.MODEL);
    }

    /**
     * Any exception while querying leaves the result as an empty string.
     */
    public String GetPhoneSerialNumber()
    {
    	String s = "";
    	
    	try
    	{
	    	TelephonyManager tm = (TelephonyManager)m_clActivity.getSystemService(Activity.TELEPHONY_SERVICE);
	        s = tm.getDeviceId();
    	}
    	catch(Exception e)
    	{
    		
    	}

    	return s;
    }
    
    /**
     * iTime is the vibration length in milliseconds.
     */
    public void Vibrate(int iTime)
    {
       Vibrator vibrator = (Vibrator)m_clActivity.getSystemService(Activity.VIBRATOR_SERVICE);
       vibrator.vibrate(iTime);
    }
}
