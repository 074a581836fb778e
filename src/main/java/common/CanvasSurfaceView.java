package common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

import java.util.ArrayList;

public class CanvasSurfaceView extends GameSurfaceView {
	public CanvasSurfaceView(GameActivity clActivity, Handler clHandler) {
		super(clActivity, clHandler);
	}
	
	/**
	 * Render loop on its own thread; runs until m_bRun is cleared, then closes audio before
	 * releasing the native side.
	 */
	public void run() {
		JNIInit(false, getWidth(), getHeight());
		while (m_bRun) {
			// The first pass allocates the offscreen bitmap; a resize reallocates it at the
			// current view size and reports that size to the native side.
			if (m_bResetSize || null == m_memCanvas) {
				m_memBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				m_memCanvas = new Canvas(m_memBitmap);
				if (m_bResetSize) {
					JNIResetSize(getWidth(), getHeight());
				}
				m_bResetSize = false;
			}
			// An exception in one frame is swallowed so the loop keeps running.
			try { // 执行
				if (!m_bPaused) {
					m_memCanvas.drawColor(Color.BLACK);
				}
				synchronized (m_clInput) {
					// Input is taken from the head, in the order producers added it.
					while(!m_clInput.isEmpty()) {
						InputInfo_st input = m_clInput.removeFirst();
						JNIInputProc(input.key, input.x, input.y);
					}
				}
				JNIMainProc();
				// While paused, native processing continues but nothing is cleared or posted.
				if (!m_bPaused) {
					Canvas canvas = m_clSurfaceHolder.lockCanvas();
					canvas.drawBitmap(m_memBitmap, 0, 0, null);
					m_clSurfaceHolder.unlockCanvasAndPost(canvas);
				}
				JNIUpdateProc();
			}
			catch (Exception e) {
			}
		}
		CloseAudio();
		JNIRelease();
	}
	
	// 把图片添加到图片库。
	// 参数：
	//     aiPixels: 图片数据，32位整数数组。
	//     iWidth  : 图片宽度
	//     iHeight : 图片高度
	// 返回值：
	//     图片索引
	public int AddPicture(int[] aiPixels, int iWidth, int iHeight) {
		m_aclPictureLib.add(Bitmap.createBitmap(aiPixels, iWidth, iHeight, Bitmap.Config.ARGB_8888));
		// Nothing here removes entries, so returned indexes stay valid.
		return m_aclPictureLib.size() - 1;
	}
	
	// 绘制图片
	// 参数：
	//     iPictureIndex: 图片索引
	//     iPosX        : 绘制位置 X 坐标
	//     iPosY        : 绘制位置 Y 坐标
	//     iFlipState   : 翻转状态
	//     iOriginX     : 旋转中心 X 坐标
	//     iOriginY     : 旋转中心 Y 坐标
	//     fRotate      : 旋转角度
	//     fHoriScale   : 水平缩放比例
	//     fVertScale   : 垂直缩放比例
	//     iAlpha       : 图像透明度
	public void Draw(int iPictureIndex, int iPosX, int iPosY, int iFlipState,
			int iOriginX, int iOriginY, float fRotate, float fHoriScale, float fVertScale, int iAlpha) {
		if (iPictureIndex < 0 || iPictureIndex >= m_aclPictureLib.size()) {
			OutErrInfo("错误的图片索引");
			return;
		}
		
		// 翻转处理
		if ((iFlipState & 0x01) != 0) {
			fHoriScale = -fHoriScale;
		}
		if ((iFlipState & 0x02) != 0) {
			fVertScale = -fVertScale;
		}
		
		// 设置画笔透明度
		Paint clPaint = new Paint();
		clPaint.setAlpha(iAlpha);
		
		// 构建本地变换矩阵
		Matrix clMatrixLocal = new Matrix();
		// Rotation and scale pivot on the origin. Origin (10,20) at position (100,50) lands at
		// (110,70).
		clMatrixLocal.postTranslate(-iOriginX, -iOriginY);	// 移动到原点
		clMatrixLocal.postRotate(fRotate); // 旋转
		clMatrixLocal.postScale(fHoriScale, fVertScale); // 缩放
		clMatrixLocal.postTranslate(iOriginX + iPosX, iOriginY + iPosY); // 移动到目标点
		Matrix clMatrix = new Matrix();
		// The global matrix applies after the local one.
		clMatrix.setConcat(m_clMatrixGlobal, clMatrixLocal);
		m_memCanvas.drawBitmap(m_aclPictureLib.get(iPictureIndex), clMatrix, clPaint);
	}
	
	public void FlipCoordinates() {
		m_clMatrixGlobal.reset();
		// A point (x, y) ends up at (y, height - x). This uses the current height, so call it
		// again after a resize.
		m_clMatrixGlobal.postRotate(-90);
		m_clMatrixGlobal.postTranslate(0, getHeight());
	}
	
	Bitmap m_memBitmap = null;								// 画图缓存
	Canvas m_memCanvas = null;								// 画布

	ArrayList<Bitmap>	m_aclPictureLib = new ArrayList<Bitmap>();		// 图片库
	
	Matrix m_clMatrixGlobal = new Matrix(); // 全局变换矩阵
}
