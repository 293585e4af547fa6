/*
 * Holds the fields of a push payload parsed from JSON.
 */
package jp.co.zalvelio.android.app.data;

public class ModelPush {

    public String nb_msg;

    public String nb_title;

    public String nb_mid;

    public String nb_rpt;

    public String nb_url;
}
