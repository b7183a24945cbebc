/*
 * Response holding UGC info, an int rule and a list of tags; a fresh instance has ugcRule 0 and
 * the other fields null.
 */
package cn.calsania.vspace.bean.response;

import java.util.List;

public class UgcInfoResponse extends AbstractResponse{
	
	private UgcInfo ugcInfo;
	private int ugcRule;
	private List<UgcTag> ugcTags;
	
	public UgcInfo getUgcInfo() {
		return ugcInfo;
	}
	public void setUgcInfo(UgcInfo ugcInfo) {
		this.ugcInfo = ugcInfo;
	}
	public int getUgcRule() {
		return ugcRule;
	}
	public void setUgcRule(int ugcRule) {
		this.ugcRule = ugcRule;
	}
	public List<UgcTag> getUgcTags() {
		return ugcTags;
	}
	public void setUgcTags(List<UgcTag> ugcTags) {
		this.ugcTags = ugcTags;
	}
	
	
	
}
