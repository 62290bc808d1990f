/*
 * Base for activities that runs a fixed setup in onCreate. It styles the status bar before
 * super.onCreate, then runs the subclass's setContentView, creates the loading dialog, registers
 * with EventBus, sets up the toolbar, and calls both initView hooks, fetchData and ActivityManager
 * registration; onDestroy undoes the EventBus and ActivityManager steps. needAlarm is reset to
 * true in onResume and cleared by back or home key presses and by the home listener. onPause calls
 * AntiHijackingUtil.checkActivity only while it is still true, so leaving by any other route
 * triggers the check. Toolbar and status bar colors come from Constants.
 */
package com.fenretix.sdk.wepay.ui.base

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.ui.Home.HomeListener
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import com.fenretix.sdk.wepay.utlis.ActivityManager
import com.fenretix.sdk.wepay.utlis.AntiHijackingUtil
import com.fenretix.sdk.wepay.utlis.DebugLogUtils

import java.util.concurrent.locks.ReentrantLock

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Created and started anew in each onResume, and stopped in onPause, which relies on onResume
     * having run first.
     */
    private lateinit var mHomeWatcher: HomeListener

    private var needAlarm = true

    private var mDialog: LoadingDialog? = null

    /**
     * The isShowing checks run outside this lock, so it only serializes the show and dismiss calls
     * themselves.
     */
    private val lock = ReentrantLock(true)

    /*为 true 时，Android M 以下状态栏使用灰色，Android M 及以上使用浅色状态栏*/
    var useStatusBarColor = true



    /*判断是不是使用第一种顶部的 statusColor*/
    var useThemeStatusBarColor = false

    var withoutUseStatusBarColor = false


    private fun registerHomeListener() {
        mHomeWatcher = HomeListener(this)
        mHomeWatcher.setOnHomePressedListener(object : HomeListener.OnHomePressedListener {

            override fun onHomePressed() {
                needAlarm = false
            }

            override fun onHomeLongPressed() {
                needAlarm = false

            }
        })
        mHomeWatcher.startWatch()
    }

    private fun setActionBarBackImg() {
        // A Constants.toolBarBackImgColor of 0 selects the black back arrow; any other value
        // selects the white one.
        val resId = if (Constants.toolBarBackImgColor === 0) R.mipmap.webox_ic_back_black else R.mipmap.webox_ic_back_white


        supportActionBar?.setHomeAsUpIndicator(resId)
    }

    /**
     * Both views are optional. Color.parseColor throws IllegalArgumentException on a malformed
     * color string from Constants.
     */
    private fun setActionBarBackground() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.parseColor(Constants.toolBarColor))
        }
        val textView = findViewById<TextView>(R.id.webox_toolbar_name)
        if (textView != null) {
            textView.setTextColor(Color.parseColor(Constants.toolBarTextColor))
        }
    }

    protected fun getStatusBarHeight(): Int {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when no such
        // resource id exists.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    private fun setOverflowShowingAlways() {
        try {
            val config = ViewConfiguration.get(this)
            val menuKeyField = ViewConfiguration::class.java.getDeclaredField("sHasPermanentMenuKey")
            menuKeyField.setAccessible(true)
            menuKeyField.setBoolean(config, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Subclasses set their layout here. It runs before initActionBar, which looks up R.id.toolbar
     * in that layout.
     */
    protected abstract fun setContentView()
    /**
     * Both initView overloads are called, this no-argument one first.
     */
    protected open fun initView() {
    }

    protected open fun initView(savedInstanceState: Bundle?) {
    }

    protected open fun initTitle(actionBar: ActionBar) {

    }


    /**
     * Title display is turned off and the toolbar title is blanked, so the toolbar shows no title
     * of its own.
     */
    protected open fun initActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        setActionBarBackImg()
        setActionBarBackground()
        val toolbarTitle = findViewById<Toolbar>(R.id.toolbar)
        toolbarTitle?.title = ""
    }

    protected open fun fetchData() {

    }

    /**
     * 初始化是否使用灰色的 ToolbarColor 类
     *
     * @param useStatusBarColor
     */
    protected open fun initUseStatusBarColor(useStatusBarColor: Boolean) {
        this.useStatusBarColor = useStatusBarColor
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (null != savedInstanceState) {
            DebugLogUtils.e("activity意外关闭,重新创建")
        }
        // Forced to true on every create before setStatusBar reads it; a subclass can override
        // initUseStatusBarColor to store a different value.
        initUseStatusBarColor(true)
        // Window flags and the status bar color are applied before super.onCreate and before the
        // content view is set.
        setStatusBar()
        super.onCreate(savedInstanceState)
        setContentView()
        mDialog = LoadingDialog(this@BaseActivity)
        // The isRegistered guard avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        initActionBar()
        initView()
        initView(savedInstanceState)
        fetchData()
        ActivityManager.getActivityManager().addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        ActivityManager.getActivityManager().removeActivity(this)
    }

    @Subscribe
    open fun onEvent(event: ActivityRefreshEvent) {

    }

    /**
     * Back and home keys mark the departure as user-initiated, so the following onPause skips the
     * check.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            needAlarm = false
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            needAlarm = false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        mHomeWatcher.stopWatch()
        if (needAlarm) {
            AntiHijackingUtil.checkActivity(this)
        }
    }

    override fun onResume() {
        // Set before super.onResume so each visit starts armed again.
        needAlarm = true
        super.onResume()
        registerHomeListener()
    }

    override fun onStop() {
        super.onStop()
        // Dismisses the loading dialog whenever the activity stops, so a hidden activity leaves no
        // dialog up.
        hideLoadingDialog()
    }

    override fun onSupportNavigateUp(): Boolean {
        // onBackPressed runs first, and the result of super is still returned.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    @JvmOverloads
    fun toActivity(clazz: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, clazz)
        if (bundle != null)
            intent.putExtras(bundle)
        startActivity(intent)
    }

    fun toActivity(intent: Intent) {
        startActivity(intent)
    }

    /** 按 id 取页面上的控件 */
    fun <T : View> getView(id: Int): T = findViewById(id)

    /**
     * 根据是否使用灰色的Toolbar Color 来设置状态栏
     */
    protected fun setStatusBar() {
        window.decorView.fitsSystemWindows = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (useStatusBarColor) {
                    // On M and above with useStatusBarColor, this second assignment replaces the
                    // earlier flags, so LAYOUT_STABLE is dropped and LIGHT_STATUS_BAR is added.
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    window.statusBarColor = Color.parseColor(Constants.toolBarColor)
                } else {
                    window.statusBarColor = Color.parseColor(Constants.toolBarColor)
                }
            } else {
                if (useStatusBarColor) {
                    // Only Lollipop-to-L devices with useStatusBarColor get this fixed grey; the
                    // others use Constants.toolBarColor.
                    window.statusBarColor = Color.parseColor("#c7c7c7")
                } else {
                    window.statusBarColor = Color.parseColor(Constants.toolBarColor)
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            window.attributes.flags = window.attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        }
    }

    /**
     * Does nothing before onCreate has created mDialog, or when the dialog is already showing.
     */
    fun showLoadingDialog() {

        mDialog?.let {
            if (!it.isShowing()) {
                lock.lock()
                try {
                    mDialog?.show()
                } finally {
                    lock.unlock()
                }
            }
        }
    }


    fun hideLoadingDialog() {
        mDialog?.let {
            if (it.isShowing()) {
                lock.lock()
                try {
                    mDialog?.dismiss()
                } finally {
                    lock.unlock()
                }
            }
        }

    }
}
