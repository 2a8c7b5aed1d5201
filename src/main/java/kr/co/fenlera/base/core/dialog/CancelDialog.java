/*
 * Shows a one-button dialog whose title, message and button label are held in fields until
 * onCreate writes them into the ly_popup_one_btn views. A button click passes which = 1 to the
 * cancel listener, if set, then closes the dialog. Call the setters before the dialog is first
 * created.
 */
package kr.co.fenlera.base.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.goddak.magicapp.R;

import rsea.tool.dialog.BaseDialog;

public class CancelDialog extends BaseDialog implements android.view.View.OnClickListener{

	TextView pop_title;
	TextView pop_msg;
	TextView pop_cancel_btn;
	
	private String title_text = "알림!";
	private String msg_text = "";
	private String cancel_text = "취소";
	
	public CancelDialog(Context context) {
		super(context);
	}
	
	/**
	 * Only stores the text; calling this after onCreate has run leaves the shown title unchanged.
	 */
	public void titleText(String txt){
		title_text = txt;
	}
	
	public void msgText(String txt){
		msg_text = txt;
	}
	
	public void cancelText(String txt){
		cancel_text = txt;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_popup_one_btn);
        pop_title = findViewById(R.id.pop_title);
        pop_msg = findViewById(R.id.pop_msg);
        pop_cancel_btn = findViewById(R.id.pop_cancel_btn);

        pop_title.setText(title_text);
        pop_msg.setText(msg_text);
        pop_cancel_btn.setText(cancel_text);
        
        pop_cancel_btn.setOnClickListener(this);
    }

	@Override
    public void show() {
        super.show();
    }

	
	@Override
	public void onClick(View v) {
		// which: 0 = ok, 1 = cancel
		if(v == pop_cancel_btn)
			if(cancelListener != null) 
				cancelListener.onClick(this, 1);
			// Runs on every click reaching this handler, so the dialog closes whether or not a
			// listener is set.
			dismiss();
	}
	
}
