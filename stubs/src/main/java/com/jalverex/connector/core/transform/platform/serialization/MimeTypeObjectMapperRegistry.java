// Stand-in for the connector core.
package com.jalverex.connector.core.transform.platform.serialization;

import java.util.Map;

import org.springframework.util.MimeType;
import org.springframework.util.MimeTypeUtils;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

public class MimeTypeObjectMapperRegistry {

  private final Map<MimeType, ObjectMapper> objectMappers;

  public MimeTypeObjectMapperRegistry(JsonMapper jsonMapper) {
    objectMappers = Map.of(MimeTypeUtils.APPLICATION_JSON, jsonMapper);
  }

  public ObjectMapper getTargetObjectMapper(MimeType mimeType) {
    return objectMappers.get(mimeType);
  }
}
