/*
 * Both fields are public and set directly; value holds the figure as text.
 */
package com.wellaren.model;

/**
 * One labelled figure of a statistics card.
 */
public final class StatisticEntry {
	public String label;
	public String value;
}
