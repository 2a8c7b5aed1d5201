/*
 * Shows a two-button confirm dialog from the ly_popup layout, with title, message and both button
 * labels held in fields until onCreate writes them into the views. Clicking confirm passes which =
 * 0 to the ok listener, clicking cancel passes 1 to the cancel listener, and either click then
 * closes the dialog. Text setters take effect only if called before the dialog is first created.
 */
package kr.co.fenlera.base.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.goddak.magicapp.R;

import rsea.tool.dialog.BaseDialog;

public class ConfirmDialog extends BaseDialog implements android.view.View.OnClickListener{

	TextView pop_title;
	TextView pop_msg;
	TextView pop_confirm_btn;
	TextView pop_cancel_btn;
	
	private String title_text = "알림!";
	private String msg_text = "";
	private String cancel_text = "취소";
	private String ok_text = "확인";
	
	public ConfirmDialog(Context context) {
		super(context);
	}
	
	public void titleText(String txt){
		title_text = txt;
	}
	
	public void msgText(String txt){
		msg_text = txt;
	}
	
	public void cancelText(String txt){
		cancel_text = txt;
	}	
	
	public void okText(String txt){
		ok_text = txt;
	}	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_popup);
        pop_title = findViewById(R.id.pop_title);
        pop_msg = findViewById(R.id.pop_msg);
        pop_confirm_btn = findViewById(R.id.pop_confirm_btn);
        pop_cancel_btn = findViewById(R.id.pop_cancel_btn);

        pop_title.setText(title_text);
        pop_msg.setText(msg_text);
        pop_confirm_btn.setText(ok_text);
        pop_cancel_btn.setText(cancel_text);
        
        // Both buttons share this dialog as listener; onClick tells them apart by comparing the
        // view reference.
        pop_confirm_btn.setOnClickListener(this);
        pop_cancel_btn.setOnClickListener(this);
    }

	@Override
    public void show() {
        super.show();
    }

	
	@Override
	public void onClick(View v) {
		// which: 0 = ok, 1 = cancel
		if(v == pop_confirm_btn){
			if(okListener != null) 
				okListener.onClick(this, 0);
		}else if(v == pop_cancel_btn){
			if(cancelListener != null) 
				cancelListener.onClick(this, 1);
		}
			// Reached after either branch, with or without a listener.
			dismiss();
	}

}
