/*
 * Main screen that hosts five tab pages in the R.id.content container and switches between them
 * with a bottom RadioGroup. onCreate clears the fragment back stack and shows the page chosen by
 * the "selected" extra. Each later tab change goes through onCheckedChanged, which empties the
 * container before putting in the tab's page. Each page is created on first use and reused
 * afterwards. Leaving needs a second Back press within three seconds; that press sends a logout
 * request, and the app's cache directories are then deleted.
 */
package cn.obrinex.lebo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/***
 * 主页
 */
public class Main extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	public final static String EXTRA_IMAGE = "extra_image";

    private final String TAG = Main.class.getSimpleName();

    /**
     * Time of the last Back press that showed the exit hint; it is 0 until the first press, so the
     * first press always shows the hint.
     */
    private long lastBackPressTime;

    private Toast mToast;

    private final int SPACE_TIME = 3000;

    private FragmentManager mFragmentManager;

    // 推荐的碎片
    private Fragment recommend;
    // 视频(点播)的碎片
    private Fragment videoClassified;
    // 直播的碎片
    private Fragment live;
    // 下载的碎片
    private Fragment download;
    // 我的的碎片
    private Fragment my;


    private RadioGroup rdoGrp_tabs;
    
    	
	String login="";

  
	@Override
    public void onBackPressed() {
    	

        // The double-press check applies only when the back stack is empty. Otherwise the press
        // skips it, runs the cache deletion and lets the superclass pop the stack.
        if (mFragmentManager.getBackStackEntryCount() == 0) {
            long now = System.currentTimeMillis();
            // Example: a first press at 10000 ms stores 10000 and shows the hint. A second press
            // at 12000 ms is 2000 ms later, not over 3000, so the logout runs and the activity
            // exits; a second press at 14000 ms would show the hint again.
            if (now - lastBackPressTime > SPACE_TIME) {
                lastBackPressTime = now;
                mToast.show();
                return;
            } else {
            	// 退出应用时注销登录
                disValidation();
            }
        }
        //此处删除缓存目录
        deleteDirectory("/mnt/sdcard/Android/data/"+getPackageName()+"/cache");
        // Each call returns false without deleting anything when its directory does not exist.
        deleteDirectory("/data/data/"+getPackageName()+"/cache");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		
		 
    	MySystemManager.volleyClear();
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_main);


        // selected defaults to 1, the recommend page. A value of 4 checks the download tab, which
        // triggers onCheckedChanged to add that page; any other value leaves the container empty.
        int selected = getIntent().getIntExtra("selected", 1);
        if(getIntent().getStringExtra("login")!=null){
        	login=getIntent().getStringExtra("login");
        }

        mFragmentManager = getSupportFragmentManager();
        mToast = Toast.makeText(Main.this, R.string.exit_hint,
                Toast.LENGTH_LONG);
        findView();
        mFragmentManager.popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        switch (selected) {
            case 1:
                if (recommend == null) {
                    recommend = new Recommend();
                }
                // Added directly rather than through the RadioGroup, so onCheckedChanged does not
                // run for this first page.
                mFragmentManager.beginTransaction()
                        .replace(R.id.content, recommend, "recommend").commit();
                break;
            case 4:
                rdoGrp_tabs.check(R.id.radio_download);
                break;
        }
    }

    private void findView() {
        rdoGrp_tabs = (RadioGroup) this.findViewById(R.id.radioGroup1);
        rdoGrp_tabs.setOnCheckedChangeListener(this);

    }

    /**
     * 手动切换底层TAB
     *
     * @param id R.id.XXX
     */
    public void changeGroupChecked(int id) {
        // 像点击一样勾选: check(id)会报三次(旧tab一次、新tab两次), 把碎片replace成它自己, support-v4 r7会把它移出容器, 页面空白
        ((RadioButton) rdoGrp_tabs.findViewById(id)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Clears the whole back stack first, so a tab change discards any pages pushed inside the
        // current tab.
        mFragmentManager.popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // 我的里退出、保存、改密后换上的页面不在回退栈里, 出栈又放回tab自己的页面, 容器里就有两个碎片;
        // support-v4 r7的replace会漏掉其中一个, 所以先把容器清空
        mFragmentManager.executePendingTransactions();
        // Removes the container's pages one at a time, running each removal at once, until
        // findFragmentById returns null or a fragment that is no longer added.
        for (Fragment shown; (shown = mFragmentManager.findFragmentById(R.id.content)) != null && shown.isAdded();) {
            mFragmentManager.beginTransaction().remove(shown).commit();
            mFragmentManager.executePendingTransactions();
        }
        switch (checkedId) {
            // 推荐
            case R.id.radio_recommend:
                // Each page object is built once and kept in its field, so switching back reuses
                // the same instance under the same tag.
                if (recommend == null) {
                    recommend = new Recommend();
                }
                mFragmentManager.beginTransaction()
                        .replace(R.id.content, recommend, "recommend").commit();
                break;
            // 视频
            case R.id.radio_on_demand:
                if (videoClassified == null) {
                    videoClassified = new VideoClassified();
                }
                mFragmentManager
                        .beginTransaction()
                        .replace(R.id.content, videoClassified,
                                "videoClassified").commit();
                break;
            // 直播
            case R.id.radio_live:
                if (live == null) {
                    live = new Live();
                }
                mFragmentManager.beginTransaction()
                        .replace(R.id.content, live, "live").commit();
                break;
            // 下载
            case R.id.radio_download:
                if (download == null) {
                    download = new Download();
                }
                mFragmentManager.beginTransaction()
                        .replace(R.id.content, download, "download").commit();
                break;
            // 我的
            case R.id.radio_my:
                if (my == null) {
                    my = new My();
                }
                mFragmentManager.beginTransaction().replace(R.id.content, my, "my")
                        .commit();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view's tag to be a HashMap of video values. A missing key is
        // concatenated as the string "null"; for example, no nodeId gives kind "null".
        HashMap<String, Object> maps = (HashMap<String, Object>) v.getTag();
        VideoInfo video = new VideoInfo();
        video.setId(maps.get("video_id") + "");
        video.setKind(maps.get("nodeId") + "");
        video.setType(maps.get("video_type") + "");
        video.setUrlBase(maps.get("video_Url") + "");
        Intent intent = new Intent();
        intent.setClass(this, PlayVideo.class);
        intent.putExtra("video", video);
        startActivity(intent);
    }

    /**
     * 注销登录
     */
    private void disValidation() {
    	// Sends the stored user name and device values to the logout endpoint. The reply is
    	// handled through the application context because this activity may already be finished
    	// when it arrives. Only a non-null reply clears the login flag; a network error leaves it
    	// set.
    	MySystemManager.parseJson(this, HOME_HOST +"WD_UUID="+MyApplication.MAC_ADDRESS+"&WD_CLIENT_TYPE=03"+"&loginName="+OperateSharePreferences.getInstance(this).getUserName() , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	if (response != null) {
            		OperateSharePreferences.getInstance(MyApplication.getAppContext())
            		.saveLoginState(false);
            	}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
    
    private static final String HOME_HOST = "http://203.0.113.10/clt/clt/logout.msp?";

	/**
	 * Shared by the recursive calls of deleteDirectory. Each call resets it to true, and a failing
	 * subdirectory sets it to false so every loop up the chain stops.
	 */
	private boolean flag;
    public boolean deleteDirectory(String sPath) {
		//如果sPath不以文件分隔符结尾，自动添加文件分隔符 
		if (!sPath.endsWith(File.separator)) { 
		sPath = sPath + File.separator; 
		}   
		File dirFile = new File(sPath);  
		//如果dir对应的文件不存在，或者不是一个目录，则退出 
		if (!dirFile.exists() || !dirFile.isDirectory()) { 
		return false; 
		} 
		flag = true; 
		//删除文件夹下所有文件(包括子目录) 
		File[] files = dirFile.listFiles(); 
		// Example: cache holding file a and folder b with file c. a is deleted, and the recursive
		// call deletes c, then b, and returns true. cache itself is deleted last and true is
		// returned. A file that stays behind makes the final dirFile.delete() fail, which returns
		// false.
		for (int i = 0; i < files.length; i++) { 
		//删除子文件 
		if (files[i].isFile()) { 
		files[i].delete(); 
		if (!flag) break; 
		} //删除子目录 
		else { 
		flag = deleteDirectory(files[i].getAbsolutePath()); 
		if (!flag) break; 
		}   } 
		if (!flag) return false; 
		//删除当前空目录 
		if (dirFile.delete()) { 
		return true; 
		} else {
		return false; }
		} 
}
