package ro.dalvetec.exml;

/**
 * Abstraction for a frame descriptor name.
 */
public interface EditorFrameDescriptorName {

  /**
   * Name of the current Oxygen executable.
   */
  String EXECUTABLE_NAME_OXYGEN = "oxygen";
  
}
