/*
 * A title bar that inflates its own layout, binds its child views through ViewUtils injection, and
 * hides the buttons, the title and the right text until callers show them. Clicks on the three
 * clickable children all reach this view's onClick, which forwards them by view id to whichever
 * listener is stored and ignores a null one. Setters change visibility and swap listeners.
 */
package com.veldazo.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldazo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TitleView extends FrameLayout implements
        View.OnClickListener{

    @ViewInject(R.id.left_btn)
    private ImageView mLeftBtn;
    @ViewInject(R.id.title_text)
    private TextView mTitle;
    @ViewInject(R.id.right_btn)
    private ImageView mRightBtn;
    @ViewInject(R.id.right_text)
    private TextView mRtext;
    
    @ViewInject(R.id.title_view)
    private RelativeLayout titleView;

    private OnLeftButtonClickListener mOnLeftButtonClickListener;

    private OnRightButtonClickListener mOnRightButtonClickListener;
    
    private OnRTextClickListener mOnRTextClickListener;

    /**
     * Shows the button and stores the listener that onClick forwards to; with a null listener,
     * clicks do nothing.
     */
    public void setLeftButton(String txt, OnLeftButtonClickListener l) {
        mLeftBtn.setVisibility(View.VISIBLE);
        mOnLeftButtonClickListener = l;
    }

    public void setLeftButton(int resId, OnLeftButtonClickListener l) {
        mLeftBtn.setVisibility(View.VISIBLE);
        mOnLeftButtonClickListener = l;
    }

    /**
     * INVISIBLE keeps the button's layout space, while GONE would give it up; the listener is also
     * cleared.
     */
    public void removeLeftButton() {
        mLeftBtn.setVisibility(View.INVISIBLE);
        mOnLeftButtonClickListener = null;
    }
    
    /**
     * Unlike removeLeftButton, this keeps the listener, so showLeftButton brings back working
     * clicks.
     */
    public void hiddenLeftButton(){
    	mLeftBtn.setVisibility(View.INVISIBLE);
    }
    
    public void showLeftButton() {
        mLeftBtn.setVisibility(View.VISIBLE);
    }

    public void setRightButton(OnRightButtonClickListener l) {
        mRightBtn.setVisibility(View.VISIBLE);
        mOnRightButtonClickListener = l;
    }

    public void removeRightButton() {
        mRightBtn.setVisibility(View.INVISIBLE);
        mOnRightButtonClickListener = null;
    }
    
    public void hiddenRightButton(){
    	mRightBtn.setVisibility(View.INVISIBLE);
    	mRtext.setVisibility(View.GONE);
    }
    
    /**
     * Swaps the right button for the right text: the button leaves the layout and its listener is
     * cleared.
     */
    public void hideRightButton() {
    	mRtext.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.GONE);
        mOnRightButtonClickListener = null;
    }
    
    public void showRightButton() {
        mRightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the listener only; the text stays hidden until setRTextContent shows it.
     */
    public void setRText(OnRTextClickListener l) {
        mOnRTextClickListener = l;
    }
    
    /**
     * resid must be a string resource id; the Integer is unboxed for setText, so null throws.
     */
    public void setRTextContent(Integer resid) {
    	mRtext.setVisibility(View.VISIBLE);
    	mRtext.setText(resid);
    }

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with attachToRoot true adds the layout as children of this FrameLayout. inject
     * must come after inflation, because the annotated fields are found among those children;
     * without it, the calls below would hit null fields.
     */
    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.title_view, this, true);
        ViewUtils.inject(this);

        mLeftBtn.setVisibility(View.INVISIBLE);
        mLeftBtn.setOnClickListener(this);

        mRightBtn.setVisibility(View.INVISIBLE);
        mRightBtn.setOnClickListener(this);
        mTitle.setVisibility(View.INVISIBLE);
        
        mRtext.setVisibility(View.GONE);
        mRtext.setOnClickListener(this);
    }
    
    /**
     * LayoutParams here resolves to the FrameLayout.LayoutParams this class inherits; height is in
     * pixels.
     */
    public void setHeight(int height){
    	titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void setTitle(String text) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(text);
    }

    public void setTitle(int resId) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(resId);
    }
    
    /**
     * Dark grey text on white; setTitleSelfCenterColor gives white text on orange.
     */
    public void setTitleColor(){
    	mTitle.setTextColor(Color.rgb(61, 59, 60));
    	titleView.setBackgroundColor(Color.rgb(255, 255, 255));
    }

    public void setTitleSelfCenterColor(){
    	mTitle.setTextColor(Color.rgb(255, 255, 255));
    	titleView.setBackgroundColor(Color.rgb(255, 149, 26));
    }
    
    public void setRTextColor(int color){
    	mRtext.setTextColor(color);
    }
    
    @Override
    public void onClick(View v) {
        // Dispatch goes by view id, so only the three ids wired in the constructor reach a
        // listener.
        switch (v.getId()) {
        case  R.id.left_btn:
            if (mOnLeftButtonClickListener != null) {
                mOnLeftButtonClickListener.onClick(v);
            }
            break;
        case R.id.right_btn:
            if (mOnRightButtonClickListener != null) {
                mOnRightButtonClickListener.onClick(v);
            }
            break; 
        case R.id.right_text:
        	if (mOnRTextClickListener != null) {
        		mOnRTextClickListener.onClick(v);
        	}
        	break;
        default:
            break;

       
        }
    }

    public interface OnLeftButtonClickListener {
        void onClick(View v);
    }

    public interface OnRightButtonClickListener {
        void onClick(View v);
    }

    public interface OnUpButtonClickListener {
        void onClick(View v);
    }

    public interface OnDownButtonClickListener {
        void onClick(View v);
    }

    public interface OnSortButtonClickListener {
        void onClick(View v);
    }

    public interface OnRTextClickListener {
        void onClick(View v);
    }
}
