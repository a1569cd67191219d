package com.xq.fasterdialog.util;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ui.dialog.base.DialogBuilder;

/*********************
 * @implNote 对话框托管Activity, 主要职责是负责创建对话框并处理对话框消失后的回调(主要用于销毁)
 *********************/
public class DialogManager$DialogDelegateActivity extends AppCompatActivity {
    //工厂对象(主要用于创建对话框)
    private static DialogManager$DialogDelegateActivity.DialogFactory factory;

    /**
     * 对话框工厂接口
     *
     */
    public interface DialogFactory{
        /**
         * 依据上下文创建对话框并返回(主要用于创建对话框)
         * @param context 上下文
         * @return 对话框对象
         */
        DialogBuilder createDialog(Context context);
    }

    /**
     * Expects the static factory to be set before this activity starts, because onCreate calls it
     * without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取对话框对象
        DialogBuilder dialog = factory.createDialog(this);
        //为对话框添加消除事件监听
        dialog.setDismissListener(new DialogBuilder.DismissListener() {
            // Finishing on dismiss ties the activity's lifetime to the dialog, so closing the
            // dialog also closes this activity.
            @Override
            public void onDismiss(DialogBuilder dialog) {
                //对话框消失后结束Activity
                finish();
            }
        });
        //显示对话框
        dialog.showDialog();
    }

    /**
     * Clears the static factory so it does not keep the dialog creator alive after this activity
     * is gone; an activity that is recreated, after a rotation say, still needs it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //遗忘对话框工厂
        if (isFinishing()) {
            factory = null;
        }
    }
}
