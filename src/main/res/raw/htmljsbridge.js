// Injected into HTML ads (served for any request ending in htmljsbridge.js).
// Ad scripts call window.TormeraSDK.postMessage(event, params); the message goes to the SDK's
// WebViewBridge as one JSON string through window.TormeraSDKBridge.postMessage.
(function () {
    if (window.TormeraSDK) {
        return;
    }

    function postMessage(event, params) {
        var message = JSON.stringify({ event: event, params: params || {} });
        if (window.TormeraSDKBridge && typeof window.TormeraSDKBridge.postMessage === 'function') {
            window.TormeraSDKBridge.postMessage(message);
        }
    }

    window.TormeraSDK = {
        postMessage: postMessage
    };

    window.addEventListener('load', function () {
        postMessage('loaded');
    });
})();
