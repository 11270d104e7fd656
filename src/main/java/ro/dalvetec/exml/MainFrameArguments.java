package ro.dalvetec.exml;

/**
 * Specifies a list of the main frame arguments.
 */
public interface MainFrameArguments {
  
  /**
   * Argument identifier for -schema
   */
  String ARGUMENT_SCHEMA = "-schema";
  
  /**
   * Argument identifier for -schemaType
   */
  String ARGUMENT_SCHEMA_TYPE = "-schemaType";

  /**
   * Argument identifier for -instance
   */
  String ARGUMENT_INSTANCE = "-instance";

  /**
   * Argument identifier for -dtName
   */
  String ARGUMENT_DOCUMENT_TYPE = "-dtName";
}
