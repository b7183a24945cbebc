/*
 * Mutable parameter object carrying a type id, a tail string, a score id and value, and an
 * optional set of share names.
 */
package cn.calsania.vspace.bean;

import java.util.Set;

public class UgcParam {
	
	private int typeId;          
	private String tail;
	private Set<String> shareNames;
	private int scoreId;
	private double scoreValue;

	public int getScoreId() {
		return scoreId;
	}

	public void setScoreId(int scoreId) {
		this.scoreId = scoreId;
	}

	public double getScoreValue() {
		return scoreValue;
	}

	public void setScoreValue(double scoreValue) {
		this.scoreValue = scoreValue;
	}

	/**
	 * Leaves typeId and scoreId at 0, scoreValue at 0.0 and tail and shareNames null.
	 */
	public UgcParam() {}
	
	/**
	 * Delegates with shareNames null, so getShareNames returns null, not an empty set, for objects
	 * built this way.
	 */
	public UgcParam(int typeId, String tail, int scoreId, double scoreValue) {
		this(typeId, tail, scoreId, scoreValue, null);
	}
	
	public UgcParam(int typeId, String tail, int scoreId, double scoreValue, Set<String> shareNames) {
		this.typeId = typeId;
		this.tail = tail;
		this.scoreId = scoreId;
		this.scoreValue = scoreValue;
		// The caller's set is kept by reference, so later changes to it show through
		// getShareNames.
		this.shareNames = shareNames;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTail() {
		return tail;
	}

	public void setTail(String tail) {
		this.tail = tail;
	}

	public Set<String> getShareNames() {
		return shareNames;
	}

	public void setShareNames(Set<String> shareNames) {
		this.shareNames = shareNames;
	}
}
