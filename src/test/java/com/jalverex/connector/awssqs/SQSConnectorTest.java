package com.jalverex.connector.awssqs;

import static org.assertj.core.api.Assertions.assertThat;

import com.jalverex.connector.awssqs.customizer.LegacyTransformSqsConsumerBindingInterceptorFactory;
import com.jalverex.connector.awssqs.customizer.SqsConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.awssqs.customizer.SqsProducerBindingCapabilitiesFactory;
import com.jalverex.connector.awssqs.customizer.SqsProducerBindingInterceptorFactory;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

@SpringBootTest
class SQSConnectorTest {

  @Autowired
  private ApplicationContext context;

  @Test
  void startsWithTheFourFactories() {
    for (Class<?> factory : List.of(SqsConsumerBindingCapabilitiesFactory.class,
        SqsProducerBindingCapabilitiesFactory.class,
        LegacyTransformSqsConsumerBindingInterceptorFactory.class,
        SqsProducerBindingInterceptorFactory.class)) {
      assertThat(context.getBeanNamesForType(factory)).hasSize(1);
    }
  }
}
