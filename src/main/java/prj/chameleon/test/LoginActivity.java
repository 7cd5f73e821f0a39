package prj.chameleon.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class LoginActivity extends Activity implements View.OnClickListener
{

    /**
     * Static, so it always points to the field of the instance most recently created; onClick
     * reads it.
     */
    private static EditText editUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView root = new ScrollView(this);
        root.addView(rootLayout);

        // 用户名
        editUserName = new EditText(this);
        // Prefilled so a tester can log in without typing.
        editUserName.setText("user_0");

        // login成功/失败
        Button okBtn = new Button(this);
        okBtn.setText("login success");
        // Fixed ids let onClick tell the two buttons apart with a switch instead of holding
        // references.
        okBtn.setId(ViewID.OK_BUTTON_ID);
        okBtn.setOnClickListener(this);
        Button failBtn = new Button(this);
        failBtn.setText("login fail");
        failBtn.setId(ViewID.CANCEL_BUTTON_ID);
        failBtn.setOnClickListener(this);

        rootLayout.addView(editUserName);
        rootLayout.addView(okBtn);
        rootLayout.addView(failBtn);

        setContentView(root);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case ViewID.OK_BUTTON_ID:
                UserAccount.getInstance().onLogin(editUserName.getText().toString());
                finish();
                break;
            case ViewID.CANCEL_BUTTON_ID:
                // Null in place of a name is this screen's way of reporting a failed login.
                UserAccount.getInstance().onLogin(null);
                finish();
                break;
        }
    }

}
