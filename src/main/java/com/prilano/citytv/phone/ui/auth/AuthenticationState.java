/*
 * Models the two sign-in outcomes as subclasses that each hold their own copies of the channels.
 * NoAuthentication copies the manager's channel list with every copy disabled, and
 * AdobePassAuthentication copies the signed-in provider's channels.
 */
package com.prilano.citytv.phone.ui.auth;

import com.prilano.library.adobepass.Channel;
import com.prilano.library.adobepass.Provider;

import java.util.ArrayList;
import java.util.List;

public abstract class AuthenticationState {

	public final List<Channel>	channels	= new ArrayList<>();

	/**
	 * A private constructor limits subclasses to the nested classes below.
	 */
	private AuthenticationState() {

		super();
	}

	public static final class NoAuthentication extends AuthenticationState {

		public NoAuthentication() {

			super();

			for (Channel channel : AuthenticationManager.getInstance().getChannelList()) {

				// Each channel is rebuilt from its JSON and then disabled, so a signed-out state
				// reports no channel as enabled.
				Channel	copy	= new Channel(channel.json);
						copy.setEnabled(false);

				channels.add(copy);
			}
		}
	}

	public static final class AdobePassAuthentication extends AuthenticationState {

		public final Provider 	provider;
		public final String	authZToken;
		public final Channel channel;

		public AdobePassAuthentication(Provider provider, Channel channel, String authZToken) {

			super();

			this.provider	= provider;
			this.channel	= channel;
			this.authZToken	= authZToken;

			for (Channel providerChannel : provider.channels) {

				Channel copy = new Channel(providerChannel.json);

				channels.add(copy);
			}
		}


	}

}
