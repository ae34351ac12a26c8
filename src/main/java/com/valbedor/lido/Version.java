/*
 * Reports the product name, version and release date on the console and serves as a command-line
 * entry point. Flags choose whether license information is shown in a dialog or on the console,
 * and usage text follows.
 */
package com.valbedor.lido;

import com.valbedor.lido.internal.license.LicenseChecker;

/* Affiche la version de LiDO dans la console */
     public class Version {


  public static String getName(){
    return "LiDO";
  }

  public static String getVersion() {
    return "1.2 build #028";
  }

  public static String getReleaseDate() {
    return "05/09/2002";
  }

  public static void printBanner() {
    System.out.println(getName()+" "+getVersion()+" ("+getReleaseDate()+")");
    System.out.println("(C) 2001 Examplesoft");
  }

  /**
   * The banner is always printed first. Flags are matched without regard to case, and an unknown
   * flag prints a message and stops parsing, keeping the flags already read.
   */
  public static void main(String[] args) {
    printBanner();

    boolean querylicense = false;
    boolean gui = true;
    boolean querysystemcharacteristics = false;
    if (args.length > 0) {
      for (int i = 0; i< args.length;++i) {
        String argument = args[i];
        // For example, -lic -nogui sets querylicense and clears gui, which selects the console
        // branch below. -nogui alone shows no license information.
        if (argument.equalsIgnoreCase("-lic") ||argument.equalsIgnoreCase("-license")) querylicense = true;
        else if (argument.equalsIgnoreCase("-nogui")) gui = false;
        else if (argument.equalsIgnoreCase("-help") || argument.equalsIgnoreCase("-h")) querysystemcharacteristics = true;
        else {
          System.out.println("Unkown command: "+argument);
          break;
        }
      }
    }
    if (querylicense) {
      if (gui) {
        LicenseChecker.showInfoDialog();
      }
      else LicenseChecker.printInfoAndExit();
    }

    // Usage is printed whenever control returns here, with or without flags.
    printUsage();
  }


  private static void printUsage() {
    System.out.println("Usage :");
    System.out.println("java com.valbedor.lido.Version\n\tDisplay the current LiDO version in the console");
    System.out.println("java com.valbedor.lido.Version -lic\n\tDisplay your HostID and information about your license file in a dialog box");
    System.out.println("java com.valbedor.lido.Version -lic -nogui\n\tDisplay your HostID in the console");
  }




}
