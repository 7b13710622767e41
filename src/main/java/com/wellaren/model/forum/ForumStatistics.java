/*
 * Boxed Long fields let ForumDataManager's figure helper store null for a missing key.
 */
package com.wellaren.model.forum;

/**
 * A forum's figures as the server gave them; a figure the server left out is null.
 */
public final class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
