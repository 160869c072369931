/*
 * Drives a resend-code countdown message: each tick lowers a counter that starts at 60 and
 * rewrites the text view, and when the timer ends the resend card is made visible.
 */
package com.valdanex.android;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public class ResendCodeTimer extends CountDownTimer
{
    private TextView messageView;
    private CardView resendCard;
    private int secondsLeft = 60;

    public ResendCodeTimer(long millis, long interval, TextView messageView, CardView resendCard)
    {
        super(millis, interval);
        this.messageView = messageView;
        this.resendCard = resendCard;
    }
    @Override
    public void onFinish()
    {
        messageView.setText("Si vous n'avez pas reçu le code,\nVous pouvez renvoyer");
        secondsLeft = 0;
        resendCard.setVisibility(View.VISIBLE);
    }
    @Override
    public void onTick(long millisUntilFinished)
    {
        // secondsLeft starts at 60 whatever millis is passed, and this guard keeps it from going
        // below zero if more ticks arrive.
        if (secondsLeft > 0)
        {
            secondsLeft--;
            messageView.setText("Si vous ne recevez pas le code dans: " + secondsLeft + "\nVous pouvez renvoyer le code");
        }
    }
}
