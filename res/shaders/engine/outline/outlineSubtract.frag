#version 150
uniform sampler2D sampler_diffuse1, sampler_diffuse2; // silhouette, blurred silhouette
uniform vec4 pipelineColor;
in vec2 texCoords;
out vec4 fragColor;

void main() {
	// The blurred copy is opaque (drawn over black), so its coverage is in the colour.
	// The ring of the small blur peaks near 0.5 and is alpha-blended twice (into the surface, onto the screen): amplify it
	vec3 b = texture(sampler_diffuse2, texCoords).rgb;
	float a = clamp((max(b.r, max(b.g, b.b)) - texture(sampler_diffuse1, texCoords).a) * 8.0, 0.0, 1.0);
	fragColor = vec4(pipelineColor.rgb, a * pipelineColor.a);
}
