/*
 * Turns a status code string from the server into an immediate long toast. Codes 11 through 20
 * each have one fixed message. Any other value, including null, shows nothing, because each check
 * calls equals on the literal. All work happens in the constructor, and the object holds no state.
 */
package com.platform.widget;

import android.content.Context;

public class MyError {
    public MyError(Context context,String code) {
        if ("11".equals(code)) {
            MyToast myToast=new MyToast(context,"通过");
        } else if ("12".equals(code)) {
            MyToast myToast=new MyToast(context,"手机不能为空");
        } else if ("13".equals(code)) {
            MyToast myToast=new MyToast(context,"失败");
        } else if ("14".equals(code)) {
            MyToast myToast=new MyToast(context,"系统错误、开发人员调试");

        }else if ("15".equals(code)) {
            MyToast myToast=new MyToast(context,"手机号码错误");
        }else if ("16".equals(code)) {
            MyToast myToast=new MyToast(context,"密码不匹配");
        }else if ("17".equals(code)) {
            MyToast myToast=new MyToast(context,"超过次数限制");
        }else if ("18".equals(code)) {
            MyToast myToast=new MyToast(context,"手机号码存在");

        }else if ("19".equals(code)) {
            MyToast myToast=new MyToast(context,"验证码错误");


        }else if ("20".equals(code)) {
            MyToast myToast=new MyToast(context,"登录失败");
        }
    }
}
