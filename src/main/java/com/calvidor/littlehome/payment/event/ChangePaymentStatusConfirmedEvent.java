package com.calvidor.littlehome.payment.event;

// 결제 확정 단계 진입
public class ChangePaymentStatusConfirmedEvent {
}
