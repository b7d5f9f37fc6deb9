/*
 * Lets the user register or log in with id, name, password and address, sent as a URL-encoded
 * query to the shop server on a background thread. The server's JSON reply fills the User, which
 * is saved locally through UserData only when no error came back. The result is then shown in a
 * toast on the UI thread through mHandler, and on success synCookiesToWebKit is called with the
 * main page URL. onCreate fills the fields from the saved user.
 */
package com.lanrorex.zerobuy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrorex.data.UserData;
import com.lanrorex.pojo.User;
import com.lanrorex.util.HttpGetPost;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Created during construction on the main thread, so it posts to the main looper; myRunnable
     * uses it to return to the UI thread.
     */
    private Handler mHandler=new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        EditText userid=findViewById(R.id.userid);
        EditText username=findViewById(R.id.username);
        EditText passwd=findViewById(R.id.passwd);
        EditText address=findViewById(R.id.address);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // With no saved user, every field is set to the empty string.
        User user=UserData.getAll(this);
        if(user!=null)
        {
            userid.setText(user.getId());
            username.setText(user.getName());
            passwd.setText(user.getPasswd());
            address.setText(user.getAddress());
        }
        else
        {
            userid.setText("");
            passwd.setText("");
            username.setText("");
            address.setText("");
        }
    }

    public void onRoll(View view)
    {
        EditText userid=findViewById(R.id.userid);
        EditText username=findViewById(R.id.username);
        EditText passwd=findViewById(R.id.passwd);
        EditText address=findViewById(R.id.address);
        System.out.println(userid.getText());
        System.out.println(username.getText());
        System.out.println(address.getText());
        User user=new User();
        user.setId(""+userid.getText());
        user.setPasswd(""+passwd.getText());
        user.setName(""+username.getText());
        user.setAddress(""+address.getText());
        // The typed values are saved before the server replies, so the local copy holds them even
        // if registration fails; a successful reply overwrites it.
        UserData.Insert(user, this);
        // Each value goes through HttpGetPost.URLEncoder so characters such as & or spaces do not
        // break the query.
        String url="http://www.shop.example/app/getuserinfo.jsp?roll=roll&id="+
                HttpGetPost.URLEncoder(user.getId())+"&passwd="+HttpGetPost.URLEncoder(user.getPasswd())+"&name="+HttpGetPost.URLEncoder(user.getName())+
                "&address="+HttpGetPost.URLEncoder(user.getAddress());

        String msg="\u6ce8\u518c";
        Thread thread=new Thread(new myRunnable(this,user,url,msg));
        thread.start();
    }

    public void onLogin(View view)
    {
        EditText userid=findViewById(R.id.userid);
        EditText passwd=findViewById(R.id.passwd);
        EditText username=findViewById(R.id.username);
        EditText address=findViewById(R.id.address);
        System.out.println(userid.getText());
        System.out.println(username.getText());
        System.out.println(address.getText());
        User user=new User();
        user.setId(""+userid.getText());
        user.setPasswd(""+passwd.getText());
        user.setName(""+username.getText());
        user.setAddress(""+address.getText());
        // Login sends only id and passwd; name and address come from the server reply.
        String url="http://www.shop.example/app/getuserinfo.jsp?login=login&id="+
                HttpGetPost.URLEncoder(user.getId())+"&passwd="+HttpGetPost.URLEncoder(user.getPasswd());

        String msg="\u767b\u9646";
        Thread thread=new Thread(new myRunnable(this,user,url,msg));
        thread.start();
    }

    private class myRunnable implements Runnable
    {
        String url="";
        Activity activity;
        User user;
        String msg="";
        public myRunnable(Activity act,User user,String url,String msg)
        {
            activity=act;
            this.user=user;
            this.url=url;
            this.msg=msg;
        }

        @Override
        public void run()
        {
            // Runs on the worker thread. A failure flagged by the static HttpGetPost.mRCode takes
            // its text from HttpGetPost.mErrorMsg, but an "error" field in the reply replaces that
            // text.
            String str=HttpGetPost.httpPost(url);
            String userid="";
            String username="";
            String address="";
            String passwd="";
            String error="";
            if(HttpGetPost.mRCode==false)
            {
                error=HttpGetPost.mErrorMsg;
            }
            try {
                // A null reply is parsed as an empty object, so all four user fields are set to
                // empty strings.
                JSONObject jsonObject=new JSONObject(str==null?"{}":str);
                if(jsonObject.has("error"))
                {
                    error=jsonObject.getString("error");
                }
                if(jsonObject.has("userid"))
                {
                    userid=jsonObject.getString("userid");
                }
                if(jsonObject.has("username"))
                {
                    username=jsonObject.getString("username");
                }
                if(jsonObject.has("address"))
                {
                    address=jsonObject.getString("address");
                }
                if(jsonObject.has("passwd"))
                {
                    passwd=jsonObject.getString("passwd");
                }
                // Fields missing from the reply become empty strings and overwrite what the user
                // typed.
                user.setId(userid);
                user.setPasswd(passwd);
                user.setName(username);
                user.setAddress(address);

            } catch (JSONException e) {
                e.printStackTrace();
                error=e.getMessage();
            }
            // The user is saved only when error is empty; a JSON parse failure puts the exception
            // message into error.
            if(error.length()==0)
                UserData.Insert(user, activity);
            final String _error=error;
            // The toast and the cookie sync run on the main thread; msg, chosen by the caller,
            // starts the text of both toasts.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(_error.length()>0)
                        Toast.makeText(activity,  msg+"\u5931\u8d25:"+_error, Toast.LENGTH_LONG).show();
                    else
                    {
                        Toast.makeText(activity,  msg+"\u6210\u529f", Toast.LENGTH_LONG).show();
                        String login_url="http://www.shop.example/app/mainpage.jsp";
                        // Reached only when error is empty.
                        HttpGetPost.synCookiesToWebKit(login_url);
                    }
                }
            });
        }
    };

}
