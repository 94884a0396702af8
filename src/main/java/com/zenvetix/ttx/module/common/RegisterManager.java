/*
 * Keeps a ptn and a password in memory and mirrors each to its own file in the app's files
 * directory. init(Context) must be called first: it stores the context that the setters and
 * clear() use, and loads any values saved earlier. The setters write through to the files at once.
 * clear() empties the fields and deletes both files.
 */
package com.zenvetix.ttx.module.common;

import android.content.Context;

import com.zenvetix.ttx.util.FileHelper;

import java.io.File;

public class RegisterManager {

    static final String FILE_NAME_PTN = "PHONE_NUM";
    static final String FILE_NAME_PWD = "LOGIN_PWD";

    /**
     * Created eagerly, so getInstance always returns the same object.
     */
    private static RegisterManager registerManager = new RegisterManager();

    public static RegisterManager getInstance() {
        return registerManager;
    }

    private String ptn;
    private String pwd;
    private Context context;

    public void setPTN(String ptn) {
        this.ptn = ptn;
        File ptnFile = new File(context.getFilesDir(), FILE_NAME_PTN);
        if (ptnFile != null) {
            if (ptn != null) {
                FileHelper.save(ptnFile, ptn.getBytes());
            } else {
                // A null ptn is still passed to FileHelper.save, with null data, rather than
                // deleting the file.
                FileHelper.save(ptnFile, null);
            }
        }
    }

    public void setPwd(String pwd) {
        // A null password is ignored, so both the field and the saved file keep their previous
        // value.
        if (pwd != null) {
            this.pwd = pwd;
            File pwdFile = new File(context.getFilesDir(), FILE_NAME_PWD);
            if (pwdFile != null) {
                if (pwd != null) {
                    FileHelper.save(pwdFile, pwd.getBytes());
                } else {
                    FileHelper.save(pwdFile, null);
                }
            }
        }
    }

    public String getPTN() {
        return ptn;
    }

    public String getPwd() {
        return pwd;
    }

    public void init(Context ctx) {
        this.context = ctx;
        File filePtn = new File(ctx.getFilesDir(), FILE_NAME_PTN);
        byte[] dataPtn = FileHelper.load(filePtn);
        if (dataPtn != null) {
            // Bytes are turned back into text with the platform default charset, matching the
            // getBytes() used when saving.
            ptn = new String(dataPtn);
        }
        File filePwd = new File(ctx.getFilesDir(), FILE_NAME_PWD);
        byte[] dataPwd = FileHelper.load(filePwd);
        if (dataPwd != null) {
            pwd = new String(dataPwd);
        }
    }

    public void clear() {
        ptn = null;
        pwd = null;
        File ptnFile = new File(context.getFilesDir(), FILE_NAME_PTN);
        if (ptnFile != null) {
            // delete() returns false for a missing file and that result is ignored, so clear()
            // works whether or not anything was saved.
            ptnFile.delete();
        }
        File pwdFile = new File(context.getFilesDir(), FILE_NAME_PWD);
        if (pwdFile != null) {
            pwdFile.delete();
        }
    }
}
