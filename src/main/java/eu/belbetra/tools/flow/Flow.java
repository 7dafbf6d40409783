/*
 * Entry point that reads the command line with Apache Commons CLI, optionally replaces the default
 * connection host and port, and then opens the login window. A parse error or the help option
 * prints usage and ends main without building any window. HOST and PORT are public static fields
 * that main overwrites before the login window is created.
 */
package eu.belbetra.tools.flow;

import eu.belbetra.tools.flow.gui.LoginFormCompanion;

import it.aton.proj.libs.aclient.gui.WindowDecorator;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class Flow {
  public static final String FLOW_COMPATIBILITY_BASELINE = "3";
  public static final String REVISION = "2";
  /**
   * Joins baseline and revision around an "r", so "3" and "2" give "3r2".
   */
  public static final String VERSION = FLOW_COMPATIBILITY_BASELINE + "r" + REVISION;

  private static final String CLI_ARG_PRESET_PORT = "preset-port";
  private static final String CLI_ARG_PRESET_HOST = "preset-host";
  private static final String CLI_ARG_HELP = "help";

  public static final String ICON = "/images/Icon.png";
  public static String HOST = "localhost";
  public static String PORT = "17178";

  public static void main(String[] args) {
    // Set first, before any window is built.
    WindowDecorator.useNativeLookAndFeel();
    Options options = new Options();
    options.addOption("h", CLI_ARG_HELP, false, "Display this help message");
    // OptionBuilder keeps its settings in static state, so each chain of calls must end in
    // create() before the next option starts.
    OptionBuilder.withArgName("host");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("The host to preset for connection");
    OptionBuilder.withLongOpt(CLI_ARG_PRESET_HOST);
    options.addOption(OptionBuilder.create());
    OptionBuilder.withArgName("port");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("The port to preset for connection");
    OptionBuilder.withLongOpt(CLI_ARG_PRESET_PORT);
    options.addOption(OptionBuilder.create());
    CommandLineParser parser = new GnuParser();
    CommandLine parsed;
    try {
      parsed = parser.parse(options, args);
    } catch(Exception e) {
      showHelp(options);
      return;
    }
    if(parsed.hasOption(CLI_ARG_HELP)) {
      showHelp(options);
      return;
    }
    // Each value replaces its default only when the option is given; otherwise "localhost" and
    // "17178" stay. The port is kept as the raw string.
    if(parsed.hasOption(CLI_ARG_PRESET_HOST)) HOST = parsed.getOptionValue(CLI_ARG_PRESET_HOST);
    if(parsed.hasOption(CLI_ARG_PRESET_PORT)) PORT = parsed.getOptionValue(CLI_ARG_PRESET_PORT);
    // Created only after HOST and PORT are settled.
    new LoginFormCompanion();
  }

  private static void showHelp(Options options) {
    HelpFormatter formatter = new HelpFormatter();
    formatter.printHelp("Flow", options);
  }

}
