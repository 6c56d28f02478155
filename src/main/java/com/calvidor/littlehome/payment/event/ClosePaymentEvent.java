package com.calvidor.littlehome.payment.event;

// 결제 종료
public class ClosePaymentEvent {
}
