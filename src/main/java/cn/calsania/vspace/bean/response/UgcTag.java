/*
 * Describes one post category by id and name, with score options and share targets held as nested
 * lists. The constructor sets only id and name, so an instance built through it returns null from
 * getScores and getShares. Callers must check those lists for null before they iterate.
 */
package cn.calsania.vspace.bean.response;

import java.util.List;

/**
 * ugc类型：分类id、名称、可选的积分标签和外链分享
 */
public class UgcTag {

	private int id;
	private String name;
	private List<UgcZhanjiOption> scores;
	private List<ShareInfo> shares;

	public UgcTag(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<UgcZhanjiOption> getScores() {
		return scores;
	}

	public List<ShareInfo> getShares() {
		return shares;
	}

	/** 积分标签 */
	public static class UgcZhanjiOption {
		private int scoreId;
		private String scoreName;
		private String scoreDesc;

		public int getScoreId() {
			return scoreId;
		}

		public String getScoreName() {
			return scoreName;
		}

		public String getScoreDesc() {
			return scoreDesc;
		}
	}

	/** 外链分享 */
	public static class ShareInfo {
		private String snsName;

		public String getSnsName() {
			return snsName;
		}
	}
}
