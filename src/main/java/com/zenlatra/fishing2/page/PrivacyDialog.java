/*
 * Non-dismissable consent dialog that shows fixed consent text in which two bracketed titles
 * become tappable links to web pages opened in WebActivity. Callers set the cancel and confirm
 * listeners and then show it. onCreate configures the window, inflates the layout, binds the
 * buttons and builds the styled text, in that order. Only the two buttons' listeners can act on
 * the user's choice.
 */
package com.zenlatra.fishing2.page;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zenlatra.fishing1.R;

class PrivacyDialog extends Dialog {
    /**
     * Used for colour lookup and for starting WebActivity from the links.
     */
    private Context mContext;
    private View.OnClickListener mCancelClick;
    private View.OnClickListener mConfirmClick;
    private AppCompatTextView contentTv;
    private AppCompatTextView confirmTv;
    private AppCompatTextView cancelTv;

    public PrivacyDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
        // Neither a back press nor a touch outside the dialog dismisses it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Must be called before show(): initView copies this field into the button once, during
     * onCreate, and later calls never reach the view.
     */
    public void setCancelClick(View.OnClickListener cancelClick) {
        this.mCancelClick = cancelClick;
    }

    /**
     * Same timing rule as setCancelClick.
     */
    public void setConfirmClick(View.OnClickListener confirmClick) {
        this.mConfirmClick = confirmClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置位置
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // 去除默认背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Width MATCH_PARENT stretches the dialog across the screen, and the edited params only
        // take effect once they are written back with setAttributes.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // requestWindowFeature must come before setContentView, which is why it runs first, and
        // initView and initData need the inflated views that this call creates.
        setContentView(R.layout.dialog_privacy);
        initView();
        initData();
    }

    private void initData() {
        SpannableString spannableString = new SpannableString("　　请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于:为了更好的向你提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。\n你可阅读《服务协议》和《隐私协议》了解详细信息。如果你同意，请点击下面按钮开始接受我们的服务。");
        // 要添加点击事件的字符串及其位置
        String part1 = "《服务协议》";
        // indexOf locates each title, and end is start plus the title's length, so a six-character
        // title found at index 90 spans 90 to 96.
        int start1 = spannableString.toString().indexOf(part1);
        int end1 = start1 + part1.length();

        String part2 = "《隐私协议》";
        int start2 = spannableString.toString().indexOf(part2);
        int end2 = start2 + part2.length();

        // 为这些部分添加点击事件
        spannableString.setSpan(new Clickable(v -> onAgreementClick(v)), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at its edges.
        spannableString.setSpan(new Clickable(v -> onPolicyClick(v)), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置文本的前景色
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.blue)),start1,end1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same ranges also get a blue foreground span on top of the Clickable's own
        // link-colour drawing.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.blue)),start2,end2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(spannableString);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the links
        // would render but not respond.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void onAgreementClick(View v) {
        jumWeb("https://web.example/app/agreement.html");
    }

    private void onPolicyClick(View v) {
        jumWeb("https://web.example/app/policy.html");
    }

    /**
     * Passes the page address under the "url" extra key.
     */
    private void jumWeb(String url) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }


    private void initView() {
        contentTv = findViewById(R.id.desc);
        confirmTv = findViewById(R.id.confirm);
        cancelTv = findViewById(R.id.cancel);
        // Reads the listener fields at this moment; a null field leaves that button with no click
        // handler.
        cancelTv.setOnClickListener(this.mCancelClick);
        confirmTv.setOnClickListener(this.mConfirmClick);
    }

    /**
     * Span that forwards clicks to a listener and draws in the paint's link colour with no
     * underline.
     */
    public class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        public Clickable(View.OnClickListener listener) {
            mListener = listener;
        }
        @Override
        public void onClick(@NonNull View v) {
            mListener.onClick(v);
        }
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            //设置文本的颜色
            ds.setColor(ds.linkColor);
            //设置文本的下划线，如果不设置则采用默认设置
            ds.setUnderlineText(false);
        }
    }
}
