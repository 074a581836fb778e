/*
 * Hosts child views at absolute pixel rectangles. AddView attaches a view, gives it the next
 * integer id and stores it with its ViewInfo in a map keyed by that id. The other methods take
 * that id, update the stored ViewInfo and apply it to the view. onLayout reapplies position, size,
 * visibility and enabled state from the map to every child on each pass. AddEditView builds an
 * EditText from an EditViewInfo before registering it, and the edit-text getter and setter accept
 * only such ids. A failed lookup is sent as a ReportErrorCommand through the handler given to the
 * constructor.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;

public class GameViewGroup extends ViewGroup {

	// 控件附加信息类
	public class ViewInfo{
		/**
		 * Pixels relative to this group's top-left corner; MoveView and onLayout turn x, y, width,
		 * height into the child rect (x, y, x+width, y+height).
		 */
		public int x = 0;
		public int y = 0;
		public int width = 0;
		public int height = 0;
		
		/**
		 * onLayout reads these flags on every pass, so they, not the view's own state, decide
		 * visibility and enabled state after each layout.
		 */
		public boolean visible = true;
		public boolean enable = true;
	}
	
	// 编辑控件属性
	public class EditViewInfo extends ViewInfo{
		/**
		 * Only AddEditView reads these, so changing them after the edit box exists has no effect
		 * on it.
		 */
		public boolean mulLine = false;
		public boolean number = false;
		public boolean password = false;
		/**
		 * Zero or less keeps the EditText's default text size.
		 */
		public int textSize = 0;
	}
	
	// 内部类，内部使用，保存控件和信息
	class ViewInfoEx{
		public View view = null;
		public ViewInfo viewInfo = null;
	}
	
	/**
	 * Last id handed out. It only grows, so the first view gets 1, and ids freed by DeleteView are
	 * never reused.
	 */
	int m_iMaxId = 0;
	HashMap<Integer, ViewInfoEx> m_clViewInfo = new HashMap<Integer, ViewInfoEx>();
	Handler m_clHandler = null;
	
	public GameViewGroup(Context context, Handler clHandler) {
		super(context);
		m_clHandler = clHandler;
	}

	/*
	 *  output message to main thread
	 */
	public void OutErrInfo(String sErrInfo){
		// 执行不成功，输出错误信息
    	Message msg = m_clHandler.obtainMessage(0, 0, 0, 
    			new ReportErrorCommand((Activity)getContext(), sErrInfo));
    	// The context must be an Activity or the cast above throws; the command is handled
    	// wherever the handler's looper runs.
    	m_clHandler.sendMessage(msg);
	}
	
	// 添加控件
	int AddView(View clView, ViewInfo clViewInfo){
		// The map key and the view id must match, because onLayout finds each child's record
		// through getId. Ids come from pre-increment, so the third call returns 3.
		addView(clView);
		
		// 记录额外信息
		ViewInfoEx clViewEx = new ViewInfoEx();
		clViewEx.view = clView;
		clViewEx.viewInfo = clViewInfo;
		m_clViewInfo.put(++m_iMaxId, clViewEx);
		
		// 设置id
		clView.setId(m_iMaxId);
		return m_iMaxId;
	}
	
	// 移动控件
	void MoveView(int id, final int iX, final int iY, final int iWidth, final int iHeight){
		ViewInfoEx clViewInfo = m_clViewInfo.get(id);
		if(clViewInfo == null){
			OutErrInfo("根据id找不到控件信息");
			return;
		}
		
		// The new rect is stored first so later onLayout passes keep it, and the view is also laid
		// out now. For example, x=10, y=20, width=100, height=50 gives layout(10, 20, 110, 70).
		clViewInfo.viewInfo.x = iX;
		clViewInfo.viewInfo.y = iY;
		clViewInfo.viewInfo.width = iWidth;
		clViewInfo.viewInfo.height = iHeight;
		
		// Width and height go in as exact measure specs, so the measured size is the stored size.
		clViewInfo.view.measure(MeasureSpec.makeMeasureSpec(clViewInfo.viewInfo.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(clViewInfo.viewInfo.height, MeasureSpec.EXACTLY));
		clViewInfo.view.layout(clViewInfo.viewInfo.x, clViewInfo.viewInfo.y, 
				clViewInfo.viewInfo.x + clViewInfo.view.getMeasuredWidth(), clViewInfo.viewInfo.y + clViewInfo.view.getMeasuredHeight());
	}
	
	// 设置可见性
	void EnableViewVisible(int id, boolean visible){
		ViewInfoEx clViewInfo = m_clViewInfo.get(id);
		if(clViewInfo == null){
			OutErrInfo("根据id找不到控件信息");
			return;
		}
		
		clViewInfo.viewInfo.visible = visible;
		
		if(clViewInfo.viewInfo.visible){
			clViewInfo.view.setVisibility(View.VISIBLE);
			clViewInfo.view.requestLayout();
		} else {
			// INVISIBLE, not GONE, so onLayout still measures the child and lays it out at its
			// stored rect.
			clViewInfo.view.setVisibility(View.INVISIBLE);
		}
	}
	
	// 设置有效性
	void EnableView(int id, boolean enable){
		ViewInfoEx clViewInfo = m_clViewInfo.get(id);
		if(clViewInfo == null){
			OutErrInfo("根据id找不到控件信息");
			return;
		}
		
		clViewInfo.viewInfo.enable = enable;
		clViewInfo.view.setEnabled(clViewInfo.viewInfo.enable);
	}
	
	// 删除控件
	void DeleteView(int id){
		ViewInfoEx clViewInfo = m_clViewInfo.get(id);
		if(clViewInfo == null){
			OutErrInfo("根据id找不到控件信息");
			return;
		}
		
		// 从自己控件列表中移除该控件
		removeView(clViewInfo.view);
		
		// m_iMaxId is not lowered, so later calls with this id report the missing-control error.
		m_clViewInfo.remove(id);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 设置控件位置
		final int iChildNum = getChildCount();
		// The l, t, r, b bounds are ignored, and each child goes to its stored absolute rect. A
		// child added without AddView has no record and sends one error message per layout pass.
		for(int i = 0;i < iChildNum;i++){
			final View clView = getChildAt(i);
			final ViewInfoEx clViewInfo = m_clViewInfo.get(clView.getId());
			if(clViewInfo == null){
				OutErrInfo("根据id找不到控件信息");
				continue;
			}
			
			// 设置可以不可见性
			if(clViewInfo.viewInfo.visible){
				clView.setVisibility(View.VISIBLE);
			} else {
				clView.setVisibility(View.INVISIBLE);
			}
			clViewInfo.view.setEnabled(clViewInfo.viewInfo.enable);

			clView.measure(MeasureSpec.makeMeasureSpec(clViewInfo.viewInfo.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(clViewInfo.viewInfo.height, MeasureSpec.EXACTLY));
			clView.layout(clViewInfo.viewInfo.x, clViewInfo.viewInfo.y, clViewInfo.viewInfo.x + clView.getMeasuredWidth(), clViewInfo.viewInfo.y + clView.getMeasuredHeight());
		}
	}
	
	/*
	 *  添加编辑控件
	 */
	int AddEditView(EditViewInfo clEditViewInfo){
		EditText editText = new EditText(getContext());
		// Single line unless mulLine is set.
		editText.setSingleLine(clEditViewInfo.mulLine ? false : true);
		// Equal minimum and maximum values pin the box to the requested width and height.
		editText.setMinWidth(clEditViewInfo.width);
		editText.setMaxWidth(clEditViewInfo.width);
		editText.setMinHeight(clEditViewInfo.height);
		editText.setMaxHeight(clEditViewInfo.height);
		
		if(clEditViewInfo.number){
			editText.setKeyListener(new DigitsKeyListener());
		}
		
		if(clEditViewInfo.password){
			editText.setTransformationMethod(new PasswordTransformationMethod());
		}
		
		// A password transformation set above is kept. Otherwise a single-line box gets the
		// single-line transformation, and a multi-line box keeps its default.
		if(!clEditViewInfo.mulLine && !clEditViewInfo.password){
			editText.setTransformationMethod(new SingleLineTransformationMethod());
		}
		
		if(clEditViewInfo.textSize > 0){
			editText.setTextSize(clEditViewInfo.textSize);
		}
		
		return AddView(editText, clEditViewInfo);
	}
	
	void SetEditViewText(int id, String strText){
		ViewInfoEx clViewInfo = m_clViewInfo.get(id);
		if(clViewInfo == null){
			OutErrInfo("根据id找不到控件信息");
			return;
		}
				
		// The map holds any view type, so an id that does not belong to an EditText is rejected
		// here with an error message.
		EditText clView = clViewInfo.view instanceof EditText ? (EditText) clViewInfo.view : null;
		if(clView == null){
			OutErrInfo("该控件不是编辑框");
			return;
		}
		
		clView.setText(strText);
	}
	
	String GetEditViewText(int id){
		ViewInfoEx clViewInfo = m_clViewInfo.get(id);
		if(clViewInfo == null){
			OutErrInfo("根据id找不到控件信息");
			// Each failure returns the empty string, which callers cannot tell apart from an empty
			// edit box.
			return "";
		}
				
		EditText clView = clViewInfo.view instanceof EditText ? (EditText) clViewInfo.view : null;
		if(clView == null){
			OutErrInfo("该控件不是编辑框");
			return "";
		}
		
		return clView.getText().toString();
	}
}
