/*
 * Holds the classpath paths of the product-improvement images. AuthorBundleDescriptor returns
 * PRODUCT_IMPROVEMENT_AUTHOR from getProductImprovementIcon.
 */
package ro.dalvetec.ui;

/**
 * Contains constants for product icon
 */
public interface ProductIconConstants {
	/**
	 * Product improvement icon.
	 */
	String PRODUCT_IMPROVEMENT = "/images/ProductImprovement.jpg";
	
	
	String PRODUCT_IMPROVEMENT_OXYGEN = "/images/ProductImprovementOxygen.jpg";
	
		
	String PRODUCT_IMPROVEMENT_AUTHOR = "/images/ProductImprovementAuthor.jpg";
	
		
	String PRODUCT_IMPROVEMENT_DEVELOPER = "/images/ProductImprovementDeveloper.jpg";
	
		
	String PRODUCT_IMPROVEMENT_SVN = "/images/ProductImprovementSVN.jpg";
	
		
	String PRODUCT_IMPROVEMENT_DIFF_FILES = "/images/ProductImprovementDiffFiles.jpg";
}
