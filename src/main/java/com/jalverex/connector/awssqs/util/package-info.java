@NullMarked
package com.jalverex.connector.awssqs.util;

import org.jspecify.annotations.NullMarked;
