/*
 * Scans the localization module's compiled resources for English properties files. For each file
 * marked as a message bundle, it writes a Java enum whose constants are that file's property keys.
 * generateMessageBundles resolves the input and output directories from the working directory and
 * creates them if absent. It then reads each match, filters it, derives a class name from the file
 * name and writes the source. A failure to create a directory or write a file ends the JVM with
 * exit code -1, while read failures print a message and rethrow.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.configuration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/*
 * Generates the message bundle enums from the English properties files found in the target classes
 * of the localization library.
 */
public class MessageBundlesGeneratorConfig {

  private MessageBundlesGeneratorConfig() {
  }

  public static void generateMessageBundles() throws IOException {
    String currentDir = System.getProperty("user.dir");
    // Heuristic to determine if the build is ran from the root folder or the localization base directory
    boolean isRootFolder = !currentDir.endsWith("dxchartpro-localization-base")
        && Files.exists(Path.of("dxchartpro-localization-base"));

    // From the root this resolves to dxchartpro-localization/target/classes, and from the base
    // directory to ../dxchartpro-localization/target/classes; the output path below uses the same
    // switch, adding a prefix only at the root.
    Path resourcesPath = Paths.get(
        (isRootFolder ? "dxchartpro-localization" : ".." + File.separator + "dxchartpro-localization") +
        File.separator + "target/classes"
    );
    createIfNeeded(resourcesPath.toFile());

    File outputPathFile = new File(
        (isRootFolder ? "dxchartpro-localization-base" + File.separator : "") +
        "target/generated-sources/com/fenvetro/dxchartpro/localization/dxl10n/messageBundles"
    );
    createIfNeeded(outputPathFile);
    // A read failure rethrown inside the loop also reaches the outer catch, so both error messages
    // are printed before the exception leaves.
    try (Stream<Path> paths = Files.walk(resourcesPath)) {
      List<Path> files = paths.filter(Files::isRegularFile)
          .filter(p -> p.getFileName().toString().endsWith("_en.properties"))
          .collect(Collectors.toList());

      for (Path file : files) {
        List<String> lines;
        try {
          lines = Files.readAllLines(file);
        } catch (IOException e) {
          System.err.println("Error while reading file " + file);
          throw e;
        }
        // Only files with a line starting with "isMessageBundle=true" become enums; the rest are
        // skipped.
        if (!isMessageBundle(lines)) {
          continue;
        }
        List<String> classFields = generateFields(lines);
        String className = generateClassName(file.getFileName().toString());
        generateSources(className, classFields, outputPathFile.getPath());
      }

    } catch (IOException e) {
      System.err.println("Error while processing files in path " + resourcesPath);
      throw e;
    }
  }

  /**
   * If mkdirs returns false, the process stops rather than continuing to write into a missing
   * directory.
   */
  private static void createIfNeeded(File file) {
    if (!file.exists()) {
      if (!file.mkdirs()) {
        System.err.println("Unable to create all directories in the output path: " + file.getName());
        System.exit(-1);
      }
    }
  }

  /**
   * FileWriter replaces any existing file, and each constant keeps a trailing comma, which Java
   * allows before the closing brace.
   */
  private static void generateSources(String className, List<String> classFields, String outputPath) {
    File f = new File(outputPath + File.separator + className + ".java");
    try (Writer writer = new BufferedWriter(new FileWriter(f))) {
      writer.append("package ")
          .append("com.fenvetro.dxchartpro.localization.dxl10n.messageBundles")
          .append(";\n\n");
      writer.append("public enum ")
          .append(className)
          .append("{\n");
      for (String field : classFields) {
        writer.append("    ").append(field).append(",\n");
      }
      writer.append('}');
    } catch (Exception e) {
      System.err.println("Unable to write source file for class " + className + ": " + e.getMessage());
      System.exit(-1);
    }
  }

  /**
   * The first line is always dropped whatever it holds, and each key is the text before the first
   * '='; a non-blank line with no '=' makes substring throw.
   */
  private static List<String> generateFields(List<String> lines) {
    return lines.stream()
        .skip(1)
        .filter(el -> !el.isBlank())
        .map(el -> el.substring(0, el.indexOf('=')))
        .collect(Collectors.toList());
  }

  /**
   * Example: "drawing_marker_style_en.properties" is cut at the last '_' to
   * "drawing_marker_style", then capitalized per segment to "DrawingMarkerStyle", giving
   * "DrawingMarkerStyleMessageBundle".
   */
  private static String generateClassName(String fileName) {
    String className = fileName.substring(0, fileName.lastIndexOf('_'));
    className = Arrays.stream(className.split("_"))
        .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
        .collect(Collectors.joining());
    return className + "MessageBundle";
  }

  private static boolean isMessageBundle(List<String> lines) {
    return lines.stream()
        .anyMatch(line -> line.startsWith("isMessageBundle=true"));
  }

  public static void main(String... args) throws IOException {
    generateMessageBundles();
  }
}
