/*
 * Holds filter criteria for content queries as chainable setters that return this. Content type,
 * delivery timing and validity term are bit masks whose constants may be ORed together. Their
 * setters keep the previous value when the argument contains none of the known bits; otherwise
 * they store it exactly as given, unknown bits included. Defaults select all three content types,
 * normal timing and the within-term validity. The custom type defaults to -1, the id, tag and
 * landmark to empty strings, and all flags to false. A volatile cancel flag and a start time of 0
 * also travel with the filter.
 */
package jp.co.pelvedex.baassdk;

/**
 * コンテント一覧取得用フィルタークラス
 *
 */
public class GetContentsFilter{

	/*-----　コンテントタイプ　-----*/
	/**クーポン*/
	public final static int TYPE_COUPON = 0x00000001;
	/**お知らせ*/
	public final static int TYPE_INFO = 0x00000002;
	/**チラシ*/
	public final static int TYPE_FLYER = 0x00000004;

	
	
	/*-----　配信タイミング　-----*/
	/**通常*/
	public final static int TIMING_NORMAL = 0x00000001;
	/**ジオ*/
	public final static int TIMING_LANDMARK = 0x00000002;
	/**ビーコン*/
	public final static int TIMING_BEACON = 0x00000004;

	
	
	/*-----　コンテントの有効期限　-----*/
	/**有効期限内*/
	public final static int VALIDTERM_IN = 0x00000001;
	/**有効期限以前*/
	public final static int VALIDTERM_BEFORE = 0x00000002;
	/**有効期限以降*/
	public final static int VALIDTERM_AFTER = 0x00000004;

	
	
	/**コンテントID*/
	private String id=""; 
	/**配信タイミング*/
	private int pubtiming = TIMING_NORMAL;
	/**制限超過しているコンテントを取得対象に含むかどうか*/
	private boolean overlimiton=false;
	/**タグ*/
	private String tag="";
	/**関連ランドマークID*/
	private String rellandmark="";
	/**コンテントの有効期限*/
	private int validterm = VALIDTERM_IN;
	/**コンテントタイプ*/
	private int contenttype = TYPE_COUPON | TYPE_INFO | TYPE_FLYER;
	/**カスタムコンテントタイプ*/
	private int customContentType = -1;
	
	private boolean disableon=false;
	private boolean tmpdisableon=false;
	
	
	
	/*-----　setter　-----*/
	
	/**
	 * コンテントIDを指定し、取得対象のコンテントを絞り込む。
	 * @param コンテントID
	 */
	public GetContentsFilter setContentId(String id){
		// The id is stored as given, without a null check.
		this.id = id;
		return this;
	}

	/**
	 * コンテントタイプを指定し、取得対象のコンテントを絞り込む。
	 * @param 指定したい全コンテントタイプ値のOR値
	 */
	public GetContentsFilter setContentType(int contenttype){
		// For example, 0x8 has no known bit, so the default 0x7 (all three types) stays. 0x9
		// contains TYPE_COUPON, so 0x9 is stored unchanged.
		if ((contenttype & TYPE_COUPON) !=0 || 
				(contenttype & TYPE_INFO) != 0 ||
				(contenttype & TYPE_FLYER) != 0
				){
			this.contenttype = contenttype;
		}
		return this;
	}
	
	/**
	 * コンテントカスタムタイプを指定し、取得対象のコンテントを絞り込む。
	 * @param コンテントカスタムタイプ
	 */
	public GetContentsFilter setCustomContentType(int customContentType){
		// Any int is accepted here, unlike the bit-mask setters; -1 remains until this is called.
		this.customContentType = customContentType;
		return this;
	}
	
	/**
	 * 配信タイミングを指定し、取得対象のコンテントを絞り込む。
	 * @param 指定したい全配信タイミング値のOR値
	 */
	public GetContentsFilter setPubtiming(int pubtiming){
		//存在するタイミングだった場合だけフィルタとして有効にする
		if ((pubtiming & TIMING_NORMAL) !=0 || 
				(pubtiming & TIMING_LANDMARK) != 0 ||
				(pubtiming & TIMING_BEACON) != 0
				){
			// For example, TIMING_LANDMARK | TIMING_BEACON stores 0x6, while 0 keeps the previous
			// value.
			this.pubtiming = pubtiming;
		}
		return this;
	}

	
	
	
	/**
	 * コンテントの有効期限を指定し、取得対象のコンテントを絞り込む。
	 * @param 指定したい全有効期限値のOR値
	 */
	public GetContentsFilter setValidterm(int validterm){
		//存在する有効期限値だった場合だけフィルタとして有効にする
		if ((validterm & VALIDTERM_IN) != 0|| 
				(validterm & VALIDTERM_BEFORE) != 0 ||
				(validterm & VALIDTERM_AFTER) != 0 
				){
			// Passing 0, or only unknown bits, leaves the previous value, which is VALIDTERM_IN by
			// default.
			this.validterm = validterm;
		}
		return this;
	}
	
	/**
	 * コンテントタグを指定し、取得対象のコンテントを絞り込む。
	 * @param コンテントタグ
	 */
	public GetContentsFilter setTag(String tag){
		this.tag = tag;
		return this;
	}
	
	/**
	 * 関連ランドマークIDを指定し、取得対象のコンテントを絞り込む。
	 * @param 関連ランドマークID
	 */
	public GetContentsFilter setRelLandmarkId(String rellandmark){
		this.rellandmark = rellandmark;
		return this;
	}
	
	/**
	 * 制限超過したコンテントを取得対象に含めるかどうかを指定。
	 * @param true：取得対象に含める　false：取得対象に含めない（default:false)
	 */
	public GetContentsFilter setOverLimitOn(boolean limiton){
		this.overlimiton = limiton;
		return this;
	}

	
	
	/**
	 * Defaults to false and is read back through isDisableOn.
	 */
	public GetContentsFilter setDisableOn(boolean disableon){
		this.disableon = disableon;
		return this;
	}
	
	
	/**
	 * Defaults to false and is read back through isTmpDisableOn.
	 */
	public GetContentsFilter setTmpDisableOn(boolean tmpdisableon){
		this.tmpdisableon = tmpdisableon;
		return this;
	}
	
	
	/*-----　getter　-----*/
	
	/**
	 * コンテントIDを取得。
	 * @return 現在の設定コンテントID
	 */
	public String getContentId(){
		return id;
	}
	
	/**
	 * 配信タイミングを取得。
	 * @return 現在の設定配信タイミング
	 */
	public int getPubtiming(){
		return pubtiming;
	}
	
	/**
	 * 制限超過したコンテントを取得対象に含まれるかを示すフラグを取得。
	 * @return 取得対象に含めるか否かをboolean値で
	 */
	public boolean isOverLimitOn(){
		return overlimiton;
	}

	
	
	/**
	 * コンテントタイプを取得。
	 * @return 現在の設定コンテントタイプ
	 */
	public int getContentType(){
		return contenttype;
	}
	
	public int getCustomContentType(){
		return customContentType;
	}
	
	/**
	 * タグを取得。
	 */
	public String getTag(){
		return tag;
	}
	
	/**
	 * 関連ランドマークIDを取得。
	 */
	public String getRelLandmarkId(){
		return rellandmark;
	}
	
	
	
	public boolean isDisableOn(){
		return disableon;
	}
	
	
	public boolean isTmpDisableOn(){
		return tmpdisableon;
	}
	
	
	/**
	 * コンテントの有効期限を取得。
	 * @return 現在の設定コンテントの有効期限
	 */
	public int getValidterm(){
		return validterm;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * キャンセルフラグ
	 */
	volatile boolean cancel=false;
	/**
	 * 開始時刻（初期値は０）
	 */
	long startTime=0; 

	
	

}
