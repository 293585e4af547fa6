/*
 * Plain data holder for a landmark whose fields are mapped by Gson, including one field renamed
 * with an annotation. Two landmarks are equal when their ids are equal. distance is transient, so
 * Gson and Java serialization neither read nor write it.
 */
package jp.co.pelvedex.baassdk;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * ランドマーククラス
 *
 */
public class Landmark{
	/** ランドマークID*/
	public String id;
	/** ランドマーク名*/
	public String name;
	/** 緯度*/
	public double lat;
	/** 経度*/
	public double lon;
	/** ランドマーク半径*/
	public int rad;
	/** ランドマークタイプ*/
	public String type;
	/** ランドマークタグ*/
	public String tag;
	/** ランドマークリンクURL*/
	public String linkurl;
	/** ランドマーク説明文*/
	public String descr;
	/** ランドマークデータ文字列*/
	public String textdata;
	/** ランドマークデータURL*/
	public String dataurl;
	/**
	 * The annotation applies to landmarkcode even though it sits before the doc comment, mapping
	 * the JSON key code to that field.
	 */
	@SerializedName("code")
	/** ランドマークコード*/
	public String landmarkcode;
	/** ランドマーク最終更新日*/
	public Date lastuddt;
	/** 基準点からの距離*/
	public transient double distance;

	/**
	 * IDが一致すれば等しいとみなす
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Landmark) {
			Landmark target = (Landmark)obj;
			return this.id.equals(target.id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// Lists every field except distance, each as name:value separated by spaces.
		buf.append("id:").append(id).append(" ").append("name:").append(name).append(" ")
		.append("lat:").append(lat).append(" ").append("lon:").append(lon).append(" ")
		.append("rad:").append(rad).append(" ").append("type:").append(type).append(" ")
		.append("tag:").append(tag).append(" ").append("linkurl:").append(linkurl).append(" ")
		.append("descr:").append(descr).append(" ").append("textdata:").append(textdata).append(" ")
		.append("dataurl:").append(dataurl).append(" ").append("landmarkcode:").append(landmarkcode).append(" ")
		.append("lastuddt:").append(lastuddt);
		
		return buf.toString();
	}
}
