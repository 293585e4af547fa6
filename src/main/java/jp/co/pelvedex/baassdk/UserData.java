/*
 * Holds a user's five free-form data strings and a list of landmark id and code pairs as public
 * fields, with toString methods that print them.
 */
package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * ポスモバユーザー情報を表す。
 */
public class UserData {

    /** ユーザー汎用データ1 */
    public String usr_data1;

    /** ユーザー汎用データ2 */
    public String usr_data2;

    /** ユーザー汎用データ3 */
    public String usr_data3;

    /** ユーザー汎用データ4 */
    public String usr_data4;

    /** ユーザー汎用データ5 */
    public String usr_data5;

    /** マイランドマーク リスト */
    public List<MyLandmark> mylandmark;

    /** マイランドマーク */
    public static class MyLandmark {

        /** マイランドマークID */
        public String lm_id;

        /** マイランドマークコード */
        public String lm_code;

        @Override
        public String toString() {
            return "lm_id:" + this.lm_id + "lm_code:" + this.lm_code;
        }
    }

    @Override
    public String toString() {
        // For example, with usr_data1 set to "a", the other fields null and a null list, this
        // returns "usr_data1:a usr_data2:null usr_data3:null usr_data4:null usr_data5:null
        // [MyLandmark :]".
        final StringBuilder strbuilder = new StringBuilder();
        strbuilder.append("usr_data1:").append(this.usr_data1);
        strbuilder.append(" usr_data2:").append(this.usr_data2);
        strbuilder.append(" usr_data3:").append(this.usr_data3);
        strbuilder.append(" usr_data4:").append(this.usr_data4);
        strbuilder.append(" usr_data5:").append(this.usr_data5);
        strbuilder.append(" [MyLandmark :");
        // A null list prints as the empty bracket; each landmark's own toString is followed by one
        // space.
        if (this.mylandmark != null) {
            for (MyLandmark data : this.mylandmark) {
                strbuilder.append(data).append(" ");
            }
        }
        strbuilder.append("]");

        return strbuilder.toString();
    }

}
