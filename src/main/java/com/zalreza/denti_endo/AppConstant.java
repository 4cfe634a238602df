package com.zalreza.denti_endo;

import java.util.Arrays;
import java.util.List;

/**
 * Constants for the photo folders.
 */
public class AppConstant {

	// Image extensions that Utils.getFilePaths accepts, in lower case
	public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
}
