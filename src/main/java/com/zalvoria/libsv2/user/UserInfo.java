/*
 * Keeps the signed-in user's session and profile in a key-value store obtained from
 * DataDbOperatorManager.CORE, plus a login flag and an in-memory copy of the last login reply. The
 * save methods pass each non-empty string through SimpleEncrypt.encrypt before writing it, and
 * each getter reverses that with SimpleEncrypt.decrypt, returning "" for a missing value.
 * detectAndAutoLogin ties the parts together: it reuses a login made within the last 15 minutes,
 * or else logs in again with the stored username and password on a new thread. A successful login
 * then rewrites the token, school, role and name fields, and finally the login date.
 */
package com.zalvoria.libsv2.user;

import android.text.TextUtils;

import com.zalvoria.libsv1.data.encrypt.SimpleEncrypt;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.db.DataDbOperatorManager;
import com.zalvoria.libsv1.db.DataDbType;
import com.zalvoria.libsv1.misc.StrUtil;
import com.zalvoria.libsv2.api.ApiUser;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class UserInfo {

    /**
     * Shared, final instance: setLoginInfo refills it in place, so any reference obtained from
     * getLoginInfo sees later logins and the clear done by logout.
     */
    private static final DataItem mLoginInfo = new DataItem();
    /**
     * Every persisted field in this class lives under a string key in this one store; the constant
     * key names here are the only link between each save method and its getter.
     */
    private static DataDbType mUserInfo = DataDbOperatorManager.CORE.getDbType("UserInfo");
    /**
     * Read from the store once when the class loads. After that, setUserLogined updates this cache
     * and the store together, so hasLogined never reads the store again.
     */
    private static boolean mUserHasLogined = mUserInfo.getBool("UserHasLogined");

    /**
     * Receives the outcome of detectAndAutoLogin. It may run on the caller's thread or on the
     * login thread, depending on which branch answers.
     */
    public static interface AutoLoginCallBack {
        void onLoginResult(boolean success);
    }

    public static boolean hasLogined() {
        return mUserHasLogined;
    }

    /**
     * Updates the in-memory flag and the persisted flag together, so a later process start reads
     * the same state through the static initializer.
     */
    public static void setUserLogined(boolean logined) {
        mUserHasLogined = logined;
        mUserInfo.setBool("UserHasLogined", logined);
    }

    /**
     * Removes the password, token and the school and student fields, and resets the relative flag
     * to false. USER, REALNAME, NICKNAME, HEADIMGURL and LoginDate are kept. With PASS gone,
     * detectAndAutoLogin cannot log in again and reports false.
     */
    public static void setUserLogout() {
        MobclickAgent.onProfileSignOff();
        setUserLogined(false);
        mLoginInfo.clear();
        mUserInfo.removeString("PASS");
        mUserInfo.removeString("TOKEN");
        mUserInfo.removeString("ID");
        mUserInfo.removeString("ROLE");
        mUserInfo.setBool("RELATIVEFLAG", false);
        mUserInfo.removeString("SCHOOLID");
        mUserInfo.removeString("SCHOOLNAME");
        mUserInfo.removeString("STUDENTID");
        mUserInfo.removeString("CLASSID");
        mUserInfo.removeString("STUDENTNAME");
        mUserInfo.removeString("STUDENTCOUNT");
    }

    /**
     * Returns false only when LoginDate holds a parsable date less than 15 minutes from now. An
     * empty or unparsable value means an auto-login is needed.
     */
    public static boolean needAutoLogin() {
        boolean needAutoLogin = true;
        String lastLoginDateStr = mUserInfo.getString("LoginDate");
        if (!TextUtils.isEmpty(lastLoginDateStr)) {
            Date lastLoginDate = StrUtil.toDate(lastLoginDateStr, null);
            if (lastLoginDate != null) {
                // Math.abs makes the check symmetric, so a stored date up to 15 minutes in the
                // future also counts as recent.
                long dateRange = Math.abs(lastLoginDate.getTime() - new Date().getTime());
                // 15 * 60 * 1000 = 900000 ms. A login 10 minutes ago gives 600000, which is below
                // the limit, so no auto-login is needed. A login 20 minutes ago gives 1200000, so
                // an auto-login is needed.
                if (dateRange < 15 * 60 * 1000) {
                    needAutoLogin = false;
                }
            }
        }
        return needAutoLogin;
    }

    /**
     * Stamps the current time as LoginDate, which opens the 15-minute window checked by
     * needAutoLogin, then replaces the cached login reply.
     */
    public static void setLoginInfo(DataItem info) {
        mUserInfo.setString("LoginDate", StrUtil.fromDate());
        // Clearing first drops keys from an earlier login that the new reply lacks.
        mLoginInfo.clear().append(info);
    }

    public static DataItem getLoginInfo() {
        return mLoginInfo;
    }

    public static void setUserGuideDisplayed() {
        mUserInfo.setBool("USER_GUIDE_DISPLAYED", true);
    }

    public static boolean hasUserGuideDisplayed() {
        return mUserInfo.getBool("USER_GUIDE_DISPLAYED");
    }

    // token and userid
    public static void saveUserToken(String userToken, String userId) {
        // The analytics sign-in call runs even if userId is empty, before the emptiness checks
        // below.
        MobclickAgent.onProfileSignIn(userId);

        // An empty argument leaves the stored value in place rather than erasing it. The same rule
        // holds in every save method here.
        if (!TextUtils.isEmpty(userToken)) {
            mUserInfo.setString("TOKEN", SimpleEncrypt.encrypt(userToken));
        }
        if (!TextUtils.isEmpty(userId)) {
            mUserInfo.setString("ID", SimpleEncrypt.encrypt(userId));
        }
    }

    // realname
    public static void saveUserRealOrNickName(String realName, String nickName) {
        // The real name and nickname are saved independently, so either one can be updated alone.
        if (!TextUtils.isEmpty(realName)) {
            mUserInfo.setString("REALNAME", SimpleEncrypt.encrypt(realName));
        }
        if (!TextUtils.isEmpty(nickName)) {
            mUserInfo.setString("NICKNAME", SimpleEncrypt.encrypt(nickName));
        }
    }

    // headpic
    public static void saveHeadPic(String headPic) {
        if (!TextUtils.isEmpty(headPic)) {
            mUserInfo.setString("HEADIMGURL", SimpleEncrypt.encrypt(headPic));
        }
    }

    // getUserToken
    public static String getUserToken() {
        // Every string getter follows this shape: decrypt only non-empty stored text, then map
        // null or empty, including an empty decrypt result, to "".
        String token = mUserInfo.getString("TOKEN");
        if (!TextUtils.isEmpty(token)) {
            token = SimpleEncrypt.decrypt(token);
        }
        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        return token;
    }

    // getUserId
    public static String getUserId() {
        String userId = mUserInfo.getString("ID");
        if (!TextUtils.isEmpty(userId)) {
            userId = SimpleEncrypt.decrypt(userId);
        }
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        return userId;
    }

    // getUserRealName
    public static String getUserRealName() {
        String realName = mUserInfo.getString("REALNAME");
        if (!TextUtils.isEmpty(realName)) {
            realName = SimpleEncrypt.decrypt(realName);
        }
        if (TextUtils.isEmpty(realName)) {
            realName = "";
        }
        return realName;
    }

    // getUserNickName
    public static String getUserNickName() {
        String nickName = mUserInfo.getString("NICKNAME");
        if (!TextUtils.isEmpty(nickName)) {
            nickName = SimpleEncrypt.decrypt(nickName);
        }
        if (TextUtils.isEmpty(nickName)) {
            nickName = "";
        }
        return nickName;
    }

    // user && pass
    public static void saveUserPass(String user, String pass) {
        // These are the credentials detectAndAutoLogin replays. Only logout removes PASS, while
        // USER stays.
        if (!TextUtils.isEmpty(user)) {
            mUserInfo.setString("USER", SimpleEncrypt.encrypt(user));
        }
        if (!TextUtils.isEmpty(pass)) {
            mUserInfo.setString("PASS", SimpleEncrypt.encrypt(pass));
        }
    }

    // userSchoolStudentRelative
    public static void saveUserSchoolStudentRelative(boolean relativeFlag,
                                                     String schoolId, String schoolName, String classId, String studentId,
                                                     String studentName, String studentCount, String headImgUrl) {
        // The boolean is written on every call, while the string fields are written only when
        // non-empty. This call also overwrites HEADIMGURL, which saveHeadPic and
        // saveUserSchoolAndRole write too.
        mUserInfo.setBool("RELATIVEFLAG", relativeFlag);

        if (!TextUtils.isEmpty(schoolId)) {
            mUserInfo.setString("SCHOOLID", SimpleEncrypt.encrypt(schoolId));
        }

        if (!TextUtils.isEmpty(schoolName)) {
            mUserInfo.setString("SCHOOLNAME", SimpleEncrypt.encrypt(schoolName));
        }

        if (!TextUtils.isEmpty(classId)) {
            mUserInfo.setString("CLASSID", SimpleEncrypt.encrypt(classId));
        }

        if (!TextUtils.isEmpty(studentId)) {
            mUserInfo.setString("STUDENTID", SimpleEncrypt.encrypt(studentId));
        }

        if (!TextUtils.isEmpty(studentName)) {
            mUserInfo.setString("STUDENTNAME", SimpleEncrypt.encrypt(studentName));
        }

        if (!TextUtils.isEmpty(studentCount)) {
            mUserInfo.setString("STUDENTCOUNT", SimpleEncrypt.encrypt(studentCount));
        }

        if (!TextUtils.isEmpty(headImgUrl)) {
            mUserInfo.setString("HEADIMGURL", SimpleEncrypt.encrypt(headImgUrl));
        }
    }

    /**
     * The argument order here is schoolId, classId, schoolName, unlike
     * saveUserSchoolStudentRelative, which takes schoolName before classId. This method leaves
     * STUDENTCOUNT and HEADIMGURL untouched.
     */
    public static void saveChildSchoolStudent(boolean relativeFlag, String schoolId, String classId, String schoolName, String studentId, String studentName) {
        mUserInfo.setBool("RELATIVEFLAG", relativeFlag);

        if (!TextUtils.isEmpty(schoolId)) {
            mUserInfo.setString("SCHOOLID", SimpleEncrypt.encrypt(schoolId));
        }

        if (!TextUtils.isEmpty(schoolName)) {
            mUserInfo.setString("SCHOOLNAME", SimpleEncrypt.encrypt(schoolName));
        }

        if (!TextUtils.isEmpty(classId)) {
            mUserInfo.setString("CLASSID", SimpleEncrypt.encrypt(classId));
        }

        if (!TextUtils.isEmpty(studentId)) {
            mUserInfo.setString("STUDENTID", SimpleEncrypt.encrypt(studentId));
        }

        if (!TextUtils.isEmpty(studentName)) {
            mUserInfo.setString("STUDENTNAME", SimpleEncrypt.encrypt(studentName));
        }
    }

    // userSchoolAndRole
    public static void saveUserSchoolAndRole(String role, String schoolId,
                                             String schoolName, String classId, String headImgUrl) {
        // ROLE is set only here; on auto-login it is filled from the reply's roleId field.
        if (!TextUtils.isEmpty(role)) {
            mUserInfo.setString("ROLE", SimpleEncrypt.encrypt(role));
        }

        if (!TextUtils.isEmpty(schoolId)) {
            mUserInfo.setString("SCHOOLID", SimpleEncrypt.encrypt(schoolId));
        }

        if (!TextUtils.isEmpty(schoolName)) {
            mUserInfo.setString("SCHOOLNAME", SimpleEncrypt.encrypt(schoolName));
        }

        if (!TextUtils.isEmpty(classId)) {
            mUserInfo.setString("CLASSID", SimpleEncrypt.encrypt(classId));
        }

        if (!TextUtils.isEmpty(headImgUrl)) {
            mUserInfo.setString("HEADIMGURL", SimpleEncrypt.encrypt(headImgUrl));
        }
    }

    // getUsername
    public static String getUsername() {
        String username = mUserInfo.getString("USER");
        if (!TextUtils.isEmpty(username)) {
            username = SimpleEncrypt.decrypt(username);
        }
        if (TextUtils.isEmpty(username)) {
            username = "";
        }
        return username;
    }

    // getPassword
    public static String getPassword() {
        String password = mUserInfo.getString("PASS");
        if (!TextUtils.isEmpty(password)) {
            password = SimpleEncrypt.decrypt(password);
        }
        if (TextUtils.isEmpty(password)) {
            password = "";
        }
        return password;
    }

    // getRole
    public static String getRole() {
        String role = mUserInfo.getString("ROLE");
        if (!TextUtils.isEmpty(role)) {
            role = SimpleEncrypt.decrypt(role);
        }
        if (TextUtils.isEmpty(role)) {
            role = "";
        }
        return role;
    }

    // getHeadImgUrl
    public static String getHeadImgUrl() {
        String headImgUrl = mUserInfo.getString("HEADIMGURL");
        if (!TextUtils.isEmpty(headImgUrl)) {
            headImgUrl = SimpleEncrypt.decrypt(headImgUrl);
        }
        if (TextUtils.isEmpty(headImgUrl)) {
            headImgUrl = "";
        }
        return headImgUrl;
    }

    // getRelativeFlag
    public static boolean getRelativeFlag() {
        return mUserInfo.getBool("RELATIVEFLAG");
    }

    // getSchoolId
    public static String getSchoolId() {
        String schoolId = mUserInfo.getString("SCHOOLID");
        if (!TextUtils.isEmpty(schoolId)) {
            schoolId = SimpleEncrypt.decrypt(schoolId);
        }
        if (TextUtils.isEmpty(schoolId)) {
            schoolId = "";
        }
        return schoolId;
    }

    // getSchoolName
    public static String getSchoolName() {
        String schoolName = mUserInfo.getString("SCHOOLNAME");
        if (!TextUtils.isEmpty(schoolName)) {
            schoolName = SimpleEncrypt.decrypt(schoolName);
        }
        if (TextUtils.isEmpty(schoolName)) {
            schoolName = "";
        }
        return schoolName;
    }

    // getClassId
    public static String getClassId() {
        String classId = mUserInfo.getString("CLASSID");
        if (!TextUtils.isEmpty(classId)) {
            classId = SimpleEncrypt.decrypt(classId);
        }
        if (TextUtils.isEmpty(classId)) {
            classId = "";
        }
        return classId;
    }

    // getStudentId
    public static String getStudentId() {
        String studentId = mUserInfo.getString("STUDENTID");
        if (!TextUtils.isEmpty(studentId)) {
            studentId = SimpleEncrypt.decrypt(studentId);
        }
        if (TextUtils.isEmpty(studentId)) {
            studentId = "";
        }
        return studentId;
    }

    // getStudentName
    public static String getStudentName() {
        String studentName = mUserInfo.getString("STUDENTNAME");
        if (!TextUtils.isEmpty(studentName)) {
            studentName = SimpleEncrypt.decrypt(studentName);
        }
        if (TextUtils.isEmpty(studentName)) {
            studentName = "";
        }
        return studentName;
    }

    // getStudentCount
    public static String getStudentCount() {
        String studentCount = mUserInfo.getString("STUDENTCOUNT");
        if (!TextUtils.isEmpty(studentCount)) {
            studentCount = SimpleEncrypt.decrypt(studentCount);
        }
        // Unlike the other getters, a missing count defaults to "1" rather than "".
        if (TextUtils.isEmpty(studentCount)) {
            studentCount = "1";
        }
        return studentCount;
    }

    /**
     * 检测用户账号是否还在登陆状态
     *
     * @param callback
     */
    public static void detectAndAutoLogin(AutoLoginCallBack callback) {
        // Within the 15-minute window the cached flag is reported as is, on the caller's thread.
        // After logout this is false even though LoginDate remains.
        if (!needAutoLogin()) {
            if (callback != null) {
                callback.onLoginResult(hasLogined());
            }
        } else {
            // The flag is cleared before the network call, so hasLogined returns false while the
            // retry is in progress and stays false if it fails.
            setUserLogined(false);
            final String username = UserInfo.getUsername();
            final String password = UserInfo.getPassword();
            // Both credentials must be present; otherwise the callback gets false at once without
            // any request.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                // The login request runs on a new thread, and the callback is then invoked on that
                // thread, not on the caller's.
                new Thread() {
                    @Override
                    public void run() {
                        // A result with hasError set counts as failure. Only a result without it
                        // is read through detailinfo.
                        DataResult result = ApiUser.login(username, password);
                        if (result.hasError) {
                            UserInfo.setUserLogined(false);
                            if (callback != null) {
                                callback.onLoginResult(false);
                            }
                        } else {
                            UserInfo.setUserLogined(true);
                            // The reply is stored in this order: token, then school and role, then
                            // student relation, then names. The school, class and head image keys
                            // are written twice with the same reply values.
                            UserInfo.saveUserToken(result.detailinfo.getString("userToken"), result.detailinfo.getString("userId"));
                            UserInfo.saveUserSchoolAndRole(result.detailinfo.getString("roleId"), result.detailinfo.getString("schoolId"), result.detailinfo.getString("schoolName"),
                                    result.detailinfo.getString("classId"), result.detailinfo.getString("headImgUrl"));
                            UserInfo.saveUserSchoolStudentRelative(result.detailinfo.getBool("relativeFlag"), result.detailinfo.getString("schoolId"),
                                    result.detailinfo.getString("schoolName"), result.detailinfo.getString("classId"), result.detailinfo.getString("studentId"), result.detailinfo.getString("studentName"), result.detailinfo.getString("studentCount"), result.detailinfo.getString("headImgUrl"));
                            UserInfo.saveUserRealOrNickName(result.detailinfo.getString("realName"), result.detailinfo.getString("nickName"));
                            // Called last, so LoginDate is stamped only after every field has been
                            // saved. A failed login leaves the old date unchanged.
                            UserInfo.setLoginInfo(result.detailinfo);
                            if (callback != null) {
                                callback.onLoginResult(true);
                            }
                        }
                    }
                }.start();
            } else {
                if (callback != null) {
                    callback.onLoginResult(false);
                }
            }
        }
    }
}
