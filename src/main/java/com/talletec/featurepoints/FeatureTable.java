/*
 * Holds the data for one feature table: an array of cells, a header, and the text, promo image and
 * action for when the table is empty. Only getters and setters are shown, so every field stays
 * null until its setter runs, and nothing here checks that the values agree with each other.
 */
package com.talletec.featurepoints;

public class FeatureTable
{
	private FeatureCell[] tableCells;

	private String tableHeader;
	private String tableEmptyText;
	private String tableEmptyPromoImage;
	private String tableEmptyAction;

	public FeatureCell[] getTableCells() {
		return tableCells;
	}

	public void setTableCells(FeatureCell[] tableCells) {
		this.tableCells = tableCells;
	}

	public String getTableHeader() {
		return tableHeader;
	}

	public void setTableHeader(String tableHeader) {
		this.tableHeader = tableHeader;
	}

	public String getTableEmptyText() {
		return tableEmptyText;
	}

	public void setTableEmptyText(String tableEmptyText) {
		this.tableEmptyText = tableEmptyText;
	}

	public String getTableEmptyPromoImage() {
		return tableEmptyPromoImage;
	}

	public void setTableEmptyPromoImage(String tableEmptyPromoImage) {
		this.tableEmptyPromoImage = tableEmptyPromoImage;
	}

	public String getTableEmptyAction() {
		return tableEmptyAction;
	}

	public void setTableEmptyAction(String tableEmptyAction) {
		this.tableEmptyAction = tableEmptyAction;
	}
}
