/*
 * Application subclass that keeps app-wide state in static fields: paths, positions, counters,
 * string arrays, a SharedPreferences editor and two string lists. Only the two lists are
 * initialised here, both as empty lists, so every other field starts at its default until code
 * elsewhere sets it.
 */
package com.solriza.model;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SOLRIZA_Extend extends Application
{

	public static String audiopath;
	public static int Temp_Position;
	public static int count;
	public static String Temp_URL;
	public static boolean updateOnGrid;
	public static String folderPath;
	public static ArrayList<String> Final_Selected_Image = new ArrayList<String>();
	public static String[] fontcolorArray;
	public static int getRes2;

	public static SharedPreferences.Editor editor;

	public static int colpos;


	public static String inputPath;
	public static String outputPath;
	public static ArrayList<String> Final_POS = new ArrayList<String>();
	public static String saveFolder;
	public static String[] cname;

	public static String[] rainbow;

}
